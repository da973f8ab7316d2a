package app.core;

public final class BackgroundTask5 extends BackgroundThread {
        public final WifiHandler handler;
        public final boolean enable;
        
        public BackgroundTask5(WifiHandler handler, boolean enable) {
            this.handler = handler;
            this.enable = enable;
            start();
        }
        
        @Override
        public final void runThread() {
            CommonUtils.setWifiState(handler.getContext(), enable);
        }
    }
