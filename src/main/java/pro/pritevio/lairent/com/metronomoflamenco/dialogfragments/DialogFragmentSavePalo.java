/*
 * Writes the selected palo's loop as a WAV file into a cache folder and can offer that file
 * through the system share sheet. onCreateView reads the selected palo and its audio type from
 * MainActivity. It shows the name, type, BPM, target folder, file name and an estimated size, then
 * wires the save and share buttons. Both buttons check the licence and then call savePaloToSD;
 * share goes on to send the same file. The compasses field updates mNumberOfCompasses and the size
 * estimate, and the buttons use the count current at tap time.
 */
package pro.pritevio.lairent.com.metronomoflamenco.dialogfragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.Calendar;
import java.util.Locale;

import pro.pritevio.lairent.com.metronomoflamenco.AudioPalos;
import pro.pritevio.lairent.com.metronomoflamenco.MainActivity;
import pro.pritevio.lairent.com.metronomoflamenco.PlayAudioThread;
import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.JSONClasses;
import pro.pritevio.lairent.com.metronomoflamenco.helpers.WavFileHelper;

public class DialogFragmentSavePalo extends DialogFragment {

    /**
     * Selected palo and its audio type, captured once in onCreateView; a later change of selection
     * in MainActivity does not update an open dialog.
     */
    JSONClasses.PaloItem mPalo;
    int mSelectedType;
    /**
     * Number of compasses to write; it starts at 1 and the editor listener never sets it below 1.
     */
    int mNumberOfCompasses = 1;


    /**
     * Joins folder and name with the platform separator and passes the full path, the playing
     * palo's patterns and the track buffer size to WavFileHelper. The file is then made readable
     * by all users, not just the owner, so an app receiving the share can open it.
     */
    private void savePaloToSD(File cacheDir, String filename, int numberOfCompasses) {
        File file = new File(cacheDir + File.separator + filename);

        String filenameFull = file.getAbsolutePath();
        WavFileHelper.copyWaveFile(AudioPalos.mPatternsArrayEven, PlayAudioThread.mPaloPlaying,
                PlayAudioThread.mAudioTrackBufferSize, filenameFull, numberOfCompasses);
        file.setReadable(true, false);

        Toast.makeText(getActivity(), getString(R.string.audio_saved), Toast.LENGTH_LONG).show();
    }

    public void shareAudioLoop(File cacheDir, String filename, int numberOfCompasses) {
        savePaloToSD(cacheDir, filename, numberOfCompasses);

        // Rebuilt from the same folder and name, so it points at the file savePaloToSD just wrote.
        File file = new File(cacheDir + File.separator + filename);

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("audio/wav");

        Uri uri = Uri.fromFile(file);
        sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // Wrapped in a chooser, so the user picks the receiving app each time.
        startActivityForResult(Intent.createChooser(sendIntent, getString(R.string.share_sound)),0);
    }

    /**
     * Formats a byte count with one decimal and a unit prefix, using base 1000 when si is true and
     * 1024 with an "i" suffix otherwise. The exponent is the integer part of log(bytes)/log(unit):
     * 1500 with si gives exp 1, prefix "k" and "1.5 kB", and 2048 without si gives "2.0 KiB".
     * Values under one unit print as plain bytes, such as "512 B". The decimal separator follows
     * the default locale.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Formats the millis as a 14-digit stamp running from year down to second, so names made at
     * least a second apart differ and sort by time.
     */
    private String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time);
        String date = DateFormat.format("yyyyMMddHHmmss", cal).toString();
        return date;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                            Bundle savedInstanceState) {

        getDialog().setTitle("Guardar y compartir loop");
        LinearLayout parent = (LinearLayout) inflater.inflate(R.layout.fragment_save_palo, container,false);

        mPalo = MainActivity.mPalos.get(MainActivity.getSelectedPalo());
        mSelectedType = mPalo.selectedAudio;

        TextView paloTV = (TextView) parent.findViewById(R.id.palo_save);
        TextView paloTypeTV = (TextView) parent.findViewById(R.id.palo_type_save);
        TextView bpmTV = (TextView) parent.findViewById(R.id.bpm_save);
        TextView folderTV = (TextView) parent.findViewById(R.id.folder_save);
        final TextView sizeTV = (TextView) parent.findViewById(R.id.size_save);
        TextView filenameTV = (TextView) parent.findViewById(R.id.filename_save);
        final EditText compassesET = (EditText) parent.findViewById(R.id.compasses_save);

        // Load clocks data audio.
        AudioPalos.loadPaloV2InThread(mSelectedType);

        // The first pattern of the first track stands for one compass when the size is estimated.
        int pattern = mPalo.clocks.get(mSelectedType).tracks[0].patternSequence[0];
        // Counted as four bytes per element of that pattern array, giving the bytes for one
        // compass; for example, 10,000 elements give 40,000 bytes.
        final long totalAudioLen = AudioPalos.mPatternsArrayEven[pattern].length * 4;

        // The starting estimate covers one compass plus the WAV header.
        sizeTV.setText(humanReadableByteCount(mNumberOfCompasses*totalAudioLen + WavFileHelper.WAV_HEADER_SIZE, true));

        paloTV.setText(mPalo.name);
        paloTypeTV.setText(mPalo.clocks.get(mSelectedType).name);
        bpmTV.setText(""+mPalo.clocks.get(mSelectedType).defaultBPM);

        // Prefers the external cache and falls back to the internal files folder.
        File cacheDir = getActivity().getExternalCacheDir();
        if(cacheDir == null){
            cacheDir = getActivity().getFilesDir();
        }
        if(cacheDir == null){
            Toast.makeText(getActivity(),getString(R.string.no_cache_dir_found), Toast.LENGTH_LONG).show();
        }

        // Built once when the dialog opens, so repeated saves from the same dialog reuse it; a
        // palo named "Tangos" at 120 BPM yields "tangos_120_", the 14-digit stamp and ".wav".
        final String filename = mPalo.name.toLowerCase()+"_"+mPalo.clocks.get(mSelectedType).defaultBPM+"_"+getDate(System.currentTimeMillis())+".wav";
        folderTV.setText(cacheDir.getAbsolutePath());
        filenameTV.setText(filename);

        ImageButton buttonShare=(ImageButton) parent.findViewById(R.id.share_loop_button);
        ImageButton buttonSave=(ImageButton)  parent.findViewById(R.id.save_loop_button);
        // A final copy, because the anonymous listeners below can only capture final locals.
        final File cacheDirFinal = cacheDir;

        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.sendEvent(getActivity(),"SavePaloFragment", "ItemSelection",
                        "share");
                if (!MainActivity.mLicenceChecked) {
                    MainActivity.showDialogDenied(getActivity(), getResources().getString(R.string.demo_mode_title),
                            getString(R.string.feature_not_available));
                } else{
                    shareAudioLoop(cacheDirFinal, filename, mNumberOfCompasses);
                }
            }
        });
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.sendEvent(getActivity(),"SavePaloFragment", "ItemSelection",
                        "save");
                if (!MainActivity.mLicenceChecked) {
                    MainActivity.showDialogDenied(getActivity(), getResources().getString(R.string.demo_mode_title),
                            getString(R.string.feature_not_available));
                } else {
                    savePaloToSD(cacheDirFinal, filename, mNumberOfCompasses);
                }
            }
        });

        compassesET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled; any other action leaves the count and the
                // estimate as they were.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    String result = v.getText().toString();
                    // An empty field is filled with "1" so the field shows the value that will be
                    // used.
                    if(result==null || result.length() == 0) {
                        result = "1";
                        v.setText(result);
                    }
                    // Non-numeric, overflowing or negative text is treated like zero: 1 compass.
                    int number = 0;
                    try {
                        number = Integer.parseInt(result);
                    } catch (NumberFormatException e) {
                    }
                    if (number <= 0) {
                        number = 1;
                        v.setText("1");
                    }
                    mNumberOfCompasses = number;
                    // Example: 40,000 bytes per compass times 3 compasses, plus the header size.
                    long fileSize = totalAudioLen*mNumberOfCompasses + WavFileHelper.WAV_HEADER_SIZE;
                    sizeTV.setText(humanReadableByteCount(fileSize, true));

                }
                // Returning false leaves the event unconsumed, so the editor's default Done
                // handling, such as closing the keyboard, still runs.
                return false;
            }
        });

        return parent;
    }

    /**
     * Uses an empty argument bundle; everything the dialog shows is read from MainActivity's
     * static state when the view is built.
     */
    public static DialogFragmentSavePalo newInstance() {
        Bundle bdl = new Bundle();
        new GsonBuilder().create();
        DialogFragmentSavePalo fragment = new DialogFragmentSavePalo();
        fragment.setArguments(bdl);

        return  fragment;
    }
}
