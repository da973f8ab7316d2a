package lib3c.widgets.network;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static int hidden_ssid = 2131886453;
        public static int widget_net_ap_wifi = 2131887532;
        public static int widget_net_apn_traffic = 2131887533;
        public static int widget_net_count = 2131887534;
        public static int widget_net_freq_wifi = 2131887535;
        public static int widget_net_receive = 2131887536;
        public static int widget_net_send = 2131887537;
        public static int widget_net_signal_apn = 2131887538;
        public static int widget_net_signal_wifi = 2131887539;
        public static int widget_net_speed_wifi = 2131887540;
    }
}
