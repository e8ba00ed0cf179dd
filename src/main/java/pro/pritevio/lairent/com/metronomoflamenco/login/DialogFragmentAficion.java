/*
 * Builds a dialog with one row for each entry of the musician-type string array. Each row has a
 * checkbox, a label and an image, and its checkbox starts ticked when the entry is already in the
 * user's aficion list. Each row tap updates the shared UserData singleton straight away, so there
 * is no separate commit step. The OK button, cancel and dismiss each call the OnSelectionFinished
 * callback if one has been registered through setOnSelectionFinished.
 */
package pro.pritevio.lairent.com.metronomoflamenco.login;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pro.pritevio.lairent.com.metronomoflamenco.R;
import pro.pritevio.lairent.com.metronomoflamenco.firebase.UserData;

public class DialogFragmentAficion extends DialogFragment {

    /**
     * The callback takes no arguments because the selection has already been written into UserData
     * by the time it runs.
     */
    public interface OnSelectionFinished {
        void onSelectionFinished();
    }

    /**
     * Stays null until setOnSelectionFinished is called, and each path that notifies checks for
     * null first.
     */
    OnSelectionFinished mOnSelectionFinished;

    public DialogFragmentAficion() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup containerParent, Bundle savedInstanceState) {
        getDialog().setTitle("Afición");

        final RelativeLayout parent = (RelativeLayout) inflater.inflate(R.layout.fragment_aficion_list, containerParent, false);
        LinearLayout container = (LinearLayout) parent.findViewById(R.id.aficion_container);

        // Rows follow this array's order, and the switch below picks images by the same index, so
        // reordering the array changes which picture goes with which entry.
        String[] aficiones = getResources().getStringArray(R.array.musician_type);
        final UserData userData = UserData.getInstance();
        for (int i = 0; i < aficiones.length; i++) {
            // The row is inflated against parent only to get layout params (attachToRoot is
            // false), and it is added to container at the end of the iteration.
            final LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.text_for_aficion, parent, false);
            TextView textView = (TextView) linearLayout.findViewById(R.id.aficion_text);
            final CheckBox cb = (CheckBox) linearLayout.findViewById(R.id.aficion_checkbox);
            ImageView image = (ImageView) linearLayout.findViewById(R.id.aficion_image);

            final String aficion = aficiones[i];
            // ArrayList.contains compares with equals, so the stored values must match the
            // resource text exactly for a row to open checked.
            ArrayList<String> arrayList = UserData.getInstance().getAficion();
            if (arrayList.contains(aficion)) {
                cb.setChecked(true);
            } else {
                cb.setChecked(false);
            }

            // Route checkbox taps through the row so the row click handler does the toggling
            cb.setOnTouchListener(new View.OnTouchListener() {
                // Only ACTION_UP forwards the tap to the row. Returning true consumes every event,
                // so the CheckBox's own toggle never runs; otherwise both it and the row handler
                // would flip the box on a single tap.
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if( event.getAction() == MotionEvent.ACTION_UP ){
                        linearLayout.performClick();
                    }
                    return true;
                }
            });

            // The row click is the one place where the checked state and UserData change together:
            // a checked box is cleared and deleteAficion is called, otherwise it is checked and
            // addAficion is called.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cbox = (CheckBox) v.findViewById(R.id.aficion_checkbox);
                    if( cbox.isChecked() ) {
                        cbox.setChecked(false);
                        userData.deleteAficion(aficion);
                    } else {
                        cbox.setChecked(true);
                        userData.addAficion(aficion);
                    }
                }
            });

            textView.setText(aficion);

            // Images are chosen by position and cover indices 0 to 8. Any further array entries
            // keep whatever image the row layout supplies.
            switch (i) {
                case 0:
                    image.setImageResource(R.drawable.profile_tocaor);
                    break;
                case 1:
                    image.setImageResource(R.drawable.profile_drums);
                    break;
                case 2:
                    image.setImageResource(R.drawable.profile_mic_one);
                    break;
                case 3:
                    image.setImageResource(R.drawable.profile_mic_two);
                    break;
                case 4:
                    image.setImageResource(R.drawable.profile_bailaora);
                    break;
                case 5:
                    image.setImageResource(R.drawable.profile_bailaor);
                    break;
                case 6:
                    image.setImageResource(R.drawable.profile_castanuelas);
                    break;
                case 7:
                    image.setImageResource(R.drawable.profile_tocaor_dos);
                    break;
                case 8:
                    image.setImageResource(R.drawable.profile_palmero);
                    break;
                default:
                    break;
            }

            container.addView(linearLayout);
        }

        Button okBt = (Button) parent.findViewById(R.id.aficion_ok);
        // OK only notifies the listener and does not close the dialog itself.
        okBt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mOnSelectionFinished != null) {
                    mOnSelectionFinished.onSelectionFinished();
                }
            }
        });

        return parent;
    }

    public void setOnSelectionFinished(OnSelectionFinished osf) {
        mOnSelectionFinished = osf;
    }

    /**
     * Cancelling by back press or an outside touch also notifies, so the listener hears about
     * every way the dialog closes.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (mOnSelectionFinished != null) {
            mOnSelectionFinished.onSelectionFinished();
        }
        super.onCancel(dialog);
    }

    /**
     * A programmatic dismiss notifies before the base class closes the dialog.
     */
    @Override
    public void dismiss() {
        if (mOnSelectionFinished != null) {
            mOnSelectionFinished.onSelectionFinished();
        }
        super.dismiss();
    }

    /**
     * Takes no arguments; the listener must be attached separately after creation.
     */
    public static DialogFragmentAficion newInstance() {
        DialogFragmentAficion fragment = new DialogFragmentAficion();
        return fragment;
    }
}
