// Stand-in for the DSBridge library's OnReturnValue (not served): receives the value a page function returned.
package wendu.dsbridge;

public interface OnReturnValue<T> {
    void onValue(T retValue);
}
