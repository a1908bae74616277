/**
 * Holds a value plus x, y and mark fields; setValue changes value only while enabled is true.
 */
final class ValueGate
{
    int value;
    int y;
    int x;
    int mark=0;

    boolean enabled=true;

    public final void setValue(int v) {
        if (enabled) {
            value=v;
        }
    }
}
