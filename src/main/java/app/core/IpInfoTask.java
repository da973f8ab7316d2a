/*
 * Background task that looks up location details for a connection's remote IP address and shows
 * them in a dialog. doWork calls NetConnectionParser.resolveHostname on both ends of the
 * Connection2. It then reads a line-based text reply from a configurable lookup URL with the
 * remote address appended, and maps fixed line positions into an IpLocationInfo. onPostExecute
 * builds and fills the dialog only when that lookup stored a result in ipInfo.
 */
package app.core;

import android.app.Dialog;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import ccc71.nm.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public final class IpInfoTask extends ProgressTask {


    public final NetworkDetailsFragment owner;
    public final Object data;
    public final NetConnectionParser helper = new NetConnectionParser();
    public final Connection2 request;
    public IpLocationInfo ipInfo;


    public IpInfoTask(NetworkDetailsFragment networkDetailsFragment, FragmentActivity fragmentActivity, Object obj) {
        super(fragmentActivity, R.string.text_loading, R.drawable.loading, true);
        this.owner = networkDetailsFragment;
        this.data = obj;
        // The same argument is kept raw in data and cast to the Connection2 used by both phases;
        // any other type throws ClassCastException here.
        this.request = (Connection2) obj;
    }


    @Override
    public final void doWork() {
        NetConnectionParser netConnectionParser = this.helper;
        netConnectionParser.getClass();
        Connection2 connection = this.request;
        NetConnectionParser.resolveHostname(connection.local);
        NetConnectionParser.resolveHostname(connection.remote);
        // The remote address string is appended to the lookup URL and also named in the failure
        // log.
        String str = connection.remote.second;
        this.owner.getClass();
        IpLocationInfo result = null;
        try {
            // The base URL comes from the ip_info_url preference and defaults to the ip-api.com
            // line endpoint. The address is appended as-is, with no separator or encoding.
            HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(AppHelper.getStringPref("ip_info_url", "http://ip-api.com/line/") + str).openConnection();
            BufferedReader bufferedReader = null;
            ArrayList arrayList = new ArrayList();
            try {
                bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream(), StandardCharsets.UTF_8));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    } else {
                        arrayList.add(readLine);
                    }
                }
            } finally {
                // Closing the reader and disconnecting run even when reading throws, so the
                // connection is released before the exception reaches the outer catch.
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                httpURLConnection.disconnect();
            }
            IpLocationInfo info = new IpLocationInfo();
            String[] lines = (String[]) arrayList.toArray(new String[0]);
            // Fields are set only when more than 12 lines arrived. A shorter reply still yields an
            // IpLocationInfo with none of these fields assigned, so a dialog is still shown.
            if (lines.length > 12) {
                // Positions 0, 2, 3, 10 and 12 onward are read but ignored.
                info.country = lines[1];
                info.region = lines[4];
                info.city = lines[5];
                info.zip = lines[6];
                info.latitude = lines[7];
                info.longitude = lines[8];
                info.timezone = lines[9];
                info.org = lines[11];
            }
            result = info;
        } catch (Exception e) {
            // Any failure, including a bad URL or a network error, leaves ipInfo null so no dialog
            // appears.
            Log.e("3c.app.network", "Failed to get IP information for " + str, e);
        }
        this.ipInfo = result;
    }


    @Override
    public final void onPostExecute(Void obj) {
        super.onPostExecute(obj);
        // When the lookup failed, the superclass post-processing still runs but no dialog is
        // built.
        if (this.ipInfo != null) {
            AlertBuilder alertBuilder = new AlertBuilder(this.owner.getActivity());
            alertBuilder.setView(R.layout.at_network_details_info);
            alertBuilder.setPositiveButton(17039370, null);
            Dialog dialog = alertBuilder.show(false);
            ((TextView) dialog.findViewById(R.id.tv_country)).setText(this.ipInfo.country);
            ((TextView) dialog.findViewById(R.id.tv_region)).setText(this.ipInfo.region);
            ((TextView) dialog.findViewById(R.id.tv_city)).setText(this.ipInfo.city);
            ((TextView) dialog.findViewById(R.id.tv_zip)).setText(this.ipInfo.zip);
            ((TextView) dialog.findViewById(R.id.tv_timezone)).setText(this.ipInfo.timezone);
            ((TextView) dialog.findViewById(R.id.tv_longitude)).setText(this.ipInfo.longitude);
            ((TextView) dialog.findViewById(R.id.tv_latitude)).setText(this.ipInfo.latitude);
            ((TextView) dialog.findViewById(R.id.tv_org)).setText(this.ipInfo.org);
            String address = this.request.remote.second;
            boolean ipv6 = address.indexOf(':') >= 0;
            ((TextView) dialog.findViewById(R.id.tv_host)).setText(this.request.remote.first);
            ((TextView) dialog.findViewById(R.id.tv_ipv4)).setText(ipv6 ? null : address);
            ((TextView) dialog.findViewById(R.id.tv_ipv6)).setText(ipv6 ? address : null);
            ((ImageView) dialog.findViewById(R.id.iv_copy_host)).setOnClickListener(new AdImageClickListener(this.request.remote, 2));
        }
    }
}
