/*
 * Callback that is told whether a panel is now showing (true) or hidden (false).
 */
package ru.fensazo.android.fragment.reader;

public interface PanelStateChangeListener {
  void onPanelStateChanged(boolean isShowing);
}
