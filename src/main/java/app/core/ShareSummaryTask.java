package app.core;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import ccc71.nm.R;

/**
 * Shares the summary tab's text: the shown Wi-Fi and mobile sections are joined and handed to
 * the system share sheet.
 */
public final class ShareSummaryTask extends BackgroundTask4<Void, Void, String> {
    public final NetworkSummaryFragment fragment;
    private final String[] sections;

    public ShareSummaryTask(NetworkSummaryFragment fragment) {
        this.fragment = fragment;
        int[] ids = {R.id.tv_wifi_information, R.id.tv_wifi_addresses, R.id.tv_mobile_information, R.id.tv_mobile_information2};
        sections = new String[ids.length];
        if (fragment.rootView != null) {
            for (int i = 0; i < ids.length; i++) {
                TextView view = fragment.rootView.findViewById(ids[i]);
                if (view != null && view.isShown()) sections[i] = view.getText().toString();
            }
        }
    }

    @Override
    public String doInBackground(Void... params) {
        StringBuilder text = new StringBuilder();
        for (String section : sections) {
            if (section == null || section.length() == 0) continue;
            if (text.length() != 0) text.append("\n\n");
            text.append(section);
        }
        return text.toString();
    }

    @Override
    public void onPostExecute(String text) {
        Activity activity = fragment.getActivity();
        if (activity == null || fragment.isActivityGone()) return;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.text_summary));
        send.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.menu_share)));
    }
}
