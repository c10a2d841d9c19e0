/*
 * Shows an untitled about dialog built from the menu_about_dialog layout. It fills in the app name
 * and version read from the package manager, and makes three text views open a website or a mail
 * address when tapped. The constructor sets the window feature, inflates the layout and then wires
 * the views, in that order.
 */
package mobi.welvelin.memoryduel.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import mobi.welvelin.memoryduel.R;

public class AboutDialog extends Dialog {

    private TextView dsLink, mlLink, musicMlLink, appVersion;

    public AboutDialog(Context context) {
        super(context);
        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.menu_about_dialog);
        // Runs after setContentView because findViewById only finds views once the layout is
        // inflated.
        makeItems();
    }

    public AboutDialog(Context context, String title) {
        this(context);
        setTitle(title);
    }

    /**
     * Builds "<app_name> Version: <versionName>" from the installed package info. It returns an
     * empty string if the package lookup fails.
     */
    public String getNameVersion() {
        String nameVersion = "";
        PackageInfo pInfo;
        try {
            // Flag 0 asks only for basic package info, which is enough for versionName.
            pInfo = getContext().getPackageManager().getPackageInfo(
                    getContext().getPackageName(), 0);
            nameVersion = getContext().getResources().getString(R.string.app_name) + " Version: "
                    + pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {

            nameVersion = "";
            e.printStackTrace();
        }

        return nameVersion;

    }

    private void makeItems() {
        this.appVersion = (TextView) this.findViewById(R.id.about_appNameVersion);
        appVersion.setText(getNameVersion());
        this.dsLink = (TextView) this.findViewById(R.id.website_link);
        this.mlLink = (TextView) this.findViewById(R.id.mail_link);
        this.musicMlLink = (TextView) this.findViewById(R.id.about_music_textView);
        // The intents are built once here and reused on every tap, so string resources are read
        // only at dialog creation.
        final Intent websiteLink = new Intent(Intent.ACTION_VIEW, Uri.parse(getContext()
                .getString(R.string.website)));
        // The mailto: prefix turns the support_mail resource into a URI that ACTION_VIEW hands to
        // a mail handler.
        final Intent mailLink = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"
                + getContext().getString(R.string.support_mail)));
        final Intent musicMailLink = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:"
                + getContext().getString(R.string.music_director_mail)));

        dsLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getContext().startActivity(websiteLink);
            }
        });
        mlLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getContext().startActivity(mailLink);
            }
        });

        musicMlLink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getContext().startActivity(musicMailLink);
            }
        });
    }
}
