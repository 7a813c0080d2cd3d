package cc

// Holds either a segment or the closed marker returned by d_2.a()
class SegmentOrClosed<S : y_2<S>> {
    companion object {
        @JvmStatic
        fun <S : y_2<S>> a(value: Any?): Any? = value

        @JvmStatic
        fun b(value: Any?): y_2<*> {
            // Callers should test c() first; b throws IllegalStateException on the closed marker.
            check(value !== d_2.a()) { "Does not contain segment" }
            return value as y_2<*>
        }

        @JvmStatic
        fun c(value: Any?): Boolean = value === d_2.a()
    }
}
