/*
 * Keeps a growing list of text lines, one per recorded send, each built from the name, the data's
 * toString and the status.
 */
package trace

/**
 * Records what the event SDK sends while a trace runs. No trace runs in this app, so current() is
 * null.
 */
class TraceHub {
    private val records = ArrayList<String>()

    fun record(name: String, data: Any, status: Status) {
        records.add("$name $data $status")
    }

    enum class Status { SENT, NOT_SENT }

    companion object {
        fun current(): TraceHub? = null

        /** The number of channels that sent an event: none means NOT_SENT. */
        fun toStatus(count: Int): Status = if (count > 0) Status.SENT else Status.NOT_SENT
    }
}
