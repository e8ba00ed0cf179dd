/*
 * Builds an about screen with four tappable rows that open a social profile, a second social
 * profile, an email composer and a website. It also shows a licence status line and a fixed
 * version label. The two licence flags arrive as arguments from newInstance and are read in
 * onCreateView before the status text is chosen. Each social link first tries an app-specific URI
 * and falls back to a web URL when starting that intent throws.
 */
package pro.pritevio.lairent.com.metronomoflamenco.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.UserData;

public class FragmentAbout extends Fragment {
/**
 * Both flags stay false when no arguments were set, which makes the status show demo mode.
 */
boolean mLicenceChecked;
boolean mProVersion;

    public void gotoFacebook(){
        // startActivity throws when no installed app handles the app-specific scheme. The catch
        // then opens the web address instead.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/1000000000000001"));
            startActivity(intent);
        } catch(Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/samplepage")));
        }
    }

    public void gotoTwitter(){

        // The same app-first, browser-fallback pattern as gotoFacebook.
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=@samplehandle"));
            startActivity(intent);
        }
        catch(Exception e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/#!/@samplehandle")));
        }
    }

    private void sendEmail() {

        // ACTION_SENDTO with a mailto URI is matched only by mail apps. The chooser lets the user
        // pick one, and the subject carries the app version from UserData.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto","support@sample.example", null));

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Consulta desde la app -"+ UserData.getInstance().getAppVersion()+"-");
        startActivity(Intent.createChooser(emailIntent, "Send email..."));

    }

    private void openWebPage(){
        String url = "http://sample.example";
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        // No fallback is used here; this relies on a browser being able to handle an http URL.
        startActivity(i);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle bdl = getArguments();
        // With no arguments the flags keep their defaults rather than the lookup failing.
        if (bdl!=null){
            mProVersion = getArguments().getBoolean("proVersion",false);
            mLicenceChecked = getArguments().getBoolean("licenceChecked",false);
        }
        ScrollView parent = (ScrollView) inflater.inflate(R.layout.fragment_about, container, false);

        LinearLayout facebookLink = (LinearLayout) parent.findViewById(R.id.facebook_link);
        LinearLayout twitterLink = (LinearLayout) parent.findViewById(R.id.twitter_link);
        LinearLayout emailLink = (LinearLayout) parent.findViewById(R.id.email_link);
        LinearLayout webpage = (LinearLayout) parent.findViewById(R.id.webpage_link);
        TextView status= (TextView) parent.findViewById(R.id.status);

        facebookLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFacebook();
            }
        });

        twitterLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoTwitter();
            }
        });

        emailLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmail();
            }
        });
        webpage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWebPage();
            }
        });

        // The else belongs to the inner if. So a free build always shows "demo mode", and a pro
        // build shows OK or FAILED depending on licenceChecked. For example, proVersion=true with
        // licenceChecked=false gives "Licence Verification FAILED!".
        String statusStr = "demo mode";
        if (mProVersion)
        if (mLicenceChecked){
            statusStr = "Licence Verification OK!";
        }else{
            statusStr = "Licence Verification FAILED!";
        }

        status.setText(statusStr);
        TextView version = (TextView) parent.findViewById(R.id.version);
        version.setText("Version 701");
        return parent;
    }

    /**
     * Stores both flags in the arguments so they survive when the fragment is recreated.
     */
    public static FragmentAbout newInstance(boolean proVersion, boolean licenceChecked) {

        Bundle bdl = new Bundle();

        bdl.putBoolean("proVersion",proVersion);
        bdl.putBoolean("licenceChecked",licenceChecked);
        FragmentAbout fragment = new FragmentAbout();
        fragment.setArguments(bdl);

        return fragment;
    }
}
