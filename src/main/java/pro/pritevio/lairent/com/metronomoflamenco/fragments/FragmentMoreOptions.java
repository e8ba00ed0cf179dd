/*
 * Builds the more-options screen: onCreateView inflates the layout and wires each entry to a click
 * listener, and most of these log an event through MainActivity.sendEvent before opening a dialog,
 * a web page, the store, the profile or the about screen. The flag images switch the app locale
 * through setLanguage and then replace this fragment with a new instance, so its texts are
 * inflated again in the new language. The fragment registers itself as the CustomScrollView's
 * ScrollbarPosition listener, so the scroll callbacks and an initial posted check both toggle the
 * up and down arrow images. shareJSON writes the static palo list as JSON into the external cache
 * with copyTextFile and offers that file through a send chooser.
 */
package pro.pritevio.lairent.com.metronomoflamenco.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Locale;

import pro.pritevio.lairent.com.metronomoflamenco.CustomScrollView;
import pro.pritevio.lairent.com.metronomoflamenco.MainActivity;
import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.dialogfragments.DialogFragmentOrderPreference;
import pro.pritevio.lairent.com.metronomoflamenco.dialogfragments.DialogFragmentSavePalo;
import pro.pritevio.lairent.com.metronomoflamenco.dialogfragments.DialogFragmentStats;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.UserData;

public class FragmentMoreOptions extends Fragment implements CustomScrollView.ScrollbarPosition {
    /**
     * Host activity cast in onAttach; the flag and change-photo listeners use it, so the host must
     * be a MainActivity or the cast throws ClassCastException.
     */
    MainActivity mActivity;

    /**
     * Up and down arrow hints: each is visible while more content lies beyond that end of the
     * scroll view and invisible once that end is reached.
     */
    ImageView mTopImageView;
    ImageView mBottomImageView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = (MainActivity) activity;
    }

    /**
     * Writes s to outFilename in the platform default charset, replacing any existing file. Errors
     * on opening or writing are only printed, and the method returns normally either way.
     */
    public static void copyTextFile(String s, String outFilename) {

        try (FileOutputStream fOut = new FileOutputStream(outFilename);
             OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut)) {
            // Closing the writer flushes buffered text; without it the file could be left empty.
            // Both streams are closed at the end of the try, also when append throws.
            myOutWriter.append(s);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void shareJSON() {
        File cacheDir = getActivity().getExternalCacheDir();
        // The millisecond timestamp gives each share its own file name, e.g. json_123456.txt, so
        // an earlier share is not overwritten.
        String filename = "json_" + System.currentTimeMillis() + ".txt";
        File file = new File(cacheDir + File.separator + filename);
        String filenameFull = file.getAbsolutePath();
        Gson gson = new GsonBuilder().create();
        // Serialises the whole static MainActivity.mPalos list with default Gson settings; the
        // file has to be complete before the intent below points at it.
        copyTextFile(gson.toJson(MainActivity.mPalos), filenameFull);
        // ownerOnly false makes the file readable by other apps, which the receiving app needs
        // because it opens the raw file Uri passed below.
        file.setReadable(true, false);

        Toast.makeText(getActivity(), "texto guardado", Toast.LENGTH_LONG).show();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        Uri uri = Uri.fromFile(file);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser lets the user pick the target app and is titled with the share_sound string.
        startActivityForResult(Intent.createChooser(sendIntent, getString(R.string.share_sound)), 0);
    }

    /**
     * Stores lan in the UserData singleton, makes it the JVM default locale and writes it into the
     * application Resources configuration, so later string lookups resolve in that language. Views
     * that are already inflated keep their old texts, which is why every flag listener recreates
     * this fragment after calling this method.
     */
    public static void setLanguage(MainActivity activity, String lan) {
        UserData userData = UserData.getInstance();
        userData.setLanguage(lan);
        // change language
        Locale locale = new Locale(lan);
        // The locale built from lan carries a language but no country, e.g. "fr" with an empty
        // country. Making it the default also changes locale-sensitive formatting elsewhere in the
        // process.
        Locale.setDefault(locale);
        Resources res = activity.getApplicationContext().getResources();
        Configuration config = res.getConfiguration();
        config.locale = locale;
        // Passing null metrics leaves the display metrics unchanged; only the locale in config is
        // applied.
        res.updateConfiguration(config, null);

        userData = UserData.getInstance();
        userData.setLanguage(lan);
        // saveInBackground runs only for an authenticated user; otherwise the choice stays in the
        // UserData instance.
        if(userData.isAuthenticated()) {
            userData.saveInBackground();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        final RelativeLayout parent = (RelativeLayout) inflater.inflate(R.layout.fragment_more_options, container, false);

        mTopImageView = (ImageView) parent.findViewById(R.id.more_up);
        mBottomImageView = (ImageView) parent.findViewById(R.id.more_down);

        TextView shareAudio = (TextView) parent.findViewById(R.id.share_audio_loop);
        TextView blogTextView = (TextView) parent.findViewById(R.id.blog_text);
        TextView statsTextView = (TextView) parent.findViewById(R.id.show_stats_text);
        TextView contactUs = (TextView) parent.findViewById(R.id.contact_us_textview);
        TextView sortByTV = (TextView) parent.findViewById(R.id.order_preference_text);
        TextView helpTextView = (TextView) parent.findViewById(R.id.help_textview);
        TextView rateIt = (TextView) parent.findViewById(R.id.rate_textview);
        TextView changePhoto = (TextView) parent.findViewById(R.id.change_landscape_photo);
        TextView viewProfile = (TextView) parent.findViewById(R.id.view_profile_textview);

        ImageView spanishFlag = (ImageView) parent.findViewById(R.id.spanish_flag);
        ImageView englishFlag = (ImageView) parent.findViewById(R.id.english_flag);
        ImageView italianFlag = (ImageView) parent.findViewById(R.id.italian_flag);
        ImageView frenchFlag = (ImageView) parent.findViewById(R.id.french_flag);

        // Every flag sets its language and then shows a fresh FragmentMoreOptions, so the new
        // screen reads its texts from the updated resources.
        frenchFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLanguage(mActivity, "fr");
                mActivity.replaceFragment(FragmentMoreOptions.newInstance(), false);
            }
        });

        spanishFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLanguage(mActivity, "es");
                mActivity.replaceFragment(FragmentMoreOptions.newInstance(), false);
            }
        });
        englishFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLanguage(mActivity, "en");
                mActivity.replaceFragment(FragmentMoreOptions.newInstance(), false);
            }
        });
        italianFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLanguage(mActivity, "it");
                mActivity.replaceFragment(FragmentMoreOptions.newInstance(), false);
            }
        });

        // These listeners are instance fields, initialised when the fragment is constructed, so
        // they already exist when onCreateView runs.
        shareAudio.setOnClickListener(shareAudioClickListener);
        blogTextView.setOnClickListener(blogOnClickListener);
        statsTextView.setOnClickListener(showStatsOnClickListener);
        contactUs.setOnClickListener(contactUsOnClickListener);
        sortByTV.setOnClickListener(sortByOnClickListener);
        rateIt.setOnClickListener(rateItOnClickListener);
        changePhoto.setOnClickListener(changePhotoOnClickListener);

        viewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity mainActivity = (MainActivity)getActivity();
                MainActivity.openUserProfile(getActivity(), false, true);
            }
        });


        final CustomScrollView sv = (CustomScrollView) parent.findViewById(R.id.more_options_scroll_view);
        // From here on, onScrollBarTop, onScrollBarBottom and onScrollBarMiddle keep the arrows in
        // step while the user scrolls.
        sv.setOnScrollbarPosition(this);
        // Posted so the check runs after the view has been laid out, which sets the arrows before
        // any scroll event arrives. When the content fits entirely, isAtTop and isAtBottom both
        // hold and both arrows stay invisible.
        sv.post(new Runnable() {
            @Override
            public void run() {
                if(sv.isAtBottom()) {
                    mBottomImageView.setVisibility(View.INVISIBLE);
                } else {
                    mBottomImageView.setVisibility(View.VISIBLE);
                }
                if(sv.isAtTop()) {
                    mTopImageView.setVisibility(View.INVISIBLE);
                } else {
                    mTopImageView.setVisibility(View.VISIBLE);
                }
            }
        });
        return parent;
    }

    /**
     * Opens the save-palo dialog with a null tag, then logs the selection; the other listeners log
     * first.
     */
    View.OnClickListener shareAudioClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DialogFragmentSavePalo dialogFragment = DialogFragmentSavePalo.newInstance();
            dialogFragment.show(getActivity().getSupportFragmentManager(), null);
            MainActivity.sendEvent(getActivity(), "MoreOptions", "ItemSelection", "saveAuioLoop");
        }
    };

    View.OnClickListener blogOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.sendEvent(getActivity(), "MoreOptions", "ItemSelection", "goToBlog");
            // The page opens through an ACTION_VIEW intent, handled by whatever app claims that
            // address, normally a browser.
            String url = "http://flamenco-blog.example";
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    };

    View.OnClickListener showStatsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.sendEvent(getActivity(), "MoreOptions", "ItemSelection", "showStats");
            // The stats dialog gets the static MainActivity.mStatsItems.
            DialogFragmentStats dialogFragment = DialogFragmentStats.newInstance(MainActivity.mStatsItems);
            dialogFragment.show(getActivity().getSupportFragmentManager(), null);
        }
    };

    View.OnClickListener contactUsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.sendEvent(getActivity(), "MoreOptions", "ItemSelection", "contactUs");
            // go to about fragment
            MainActivity mainActivity = (MainActivity)getActivity();
            // optionClicked receives 6 together with an about screen built from the pro-version
            // and licence flags that MainActivity holds statically.
            mainActivity.optionClicked(6, FragmentAbout.newInstance(MainActivity.mProVersion, MainActivity.mLicenceChecked));
        }
    };

    View.OnClickListener sortByOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.sendEvent(getActivity(), "MoreOptions", "ItemSelection", "sortBy");
            // The dialog starts from the current sort index held in MainActivity.mPalosOrderIndex.
            DialogFragmentOrderPreference dialogFragment = DialogFragmentOrderPreference.newInstance(MainActivity.mPalosOrderIndex);
            dialogFragment.show(getActivity().getSupportFragmentManager(), null);
        }
    };

    View.OnClickListener rateItOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.sendEvent(getActivity(), "MoreOptions", "ItemSelection", "rateApp");
            Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store activity out of the history stack once the user leaves
            // it.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
            Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // If no app handles market: links, startActivity throws ActivityNotFoundException, and
            // the same package id is then opened as a web store page.
            try {
                startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
            }
        }
    };

    View.OnClickListener changePhotoOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            MainActivity.sendEvent(getActivity(), "MoreOptions", "ItemSelection", "changePhoto");
            // Only an authenticated user gets the image selector, which targets
            // mActivity.mViewPagerImage; anyone else is sent to the profile screen instead.
            if(UserData.getInstance().isAuthenticated()) {
                FragmentUserProfile.openImageWindowSelector((ActionBarActivity) getActivity(),
                        mActivity.mViewPagerImage);
            } else {
                MainActivity.openUserProfile(getActivity(), false, true);
            }
        }
    };

    /**
     * No arguments are set, so the fragment has no state beyond what onAttach and onCreateView
     * build.
     */
    public static FragmentMoreOptions newInstance() {
        FragmentMoreOptions fragment = new FragmentMoreOptions();
        return fragment;
    }

    /**
     * At the top only the down arrow shows; at the bottom only the up arrow shows; in the middle
     * both arrows show.
     */
    @Override
    public void onScrollBarTop() {
        mTopImageView.setVisibility(View.INVISIBLE);
        mBottomImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onScrollBarBottom() {
        mTopImageView.setVisibility(View.VISIBLE);
        mBottomImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScrollBarMiddle() {
        mTopImageView.setVisibility(View.VISIBLE);
        mBottomImageView.setVisibility(View.VISIBLE);
    }
}
