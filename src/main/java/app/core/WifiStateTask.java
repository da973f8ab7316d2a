/*
 * Turns Wi-Fi on or off through CommonUtils with the handler's context, and the constructor calls
 * start itself, so creating the task is enough to run it.
 */
package app.core;

public final class WifiStateTask extends BackgroundThread {
        public final WifiHandler handler;
        public final boolean enable;
        
        public WifiStateTask(WifiHandler handler, boolean enable) {
            this.handler = handler;
            this.enable = enable;
            start();
        }
        
        @Override
        public final void runThread() {
            CommonUtils.setWifiState(handler.getContext(), enable);
        }
    }
