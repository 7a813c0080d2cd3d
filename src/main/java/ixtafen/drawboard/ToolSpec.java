/*
 * Holds a tool's id, its caption and an associated view class.
 */
package ixtafen.drawboard;

class ToolSpec {
    Class viewClass;
    String label;
    int id;
    public ToolSpec(int id, String caption, Class view) {
        this.id = id;
        label = caption;
        viewClass = view;
    }
}
