/*
 * Offers one button that asks the host activity to download all audio chapters through
 * downloadAllBooks. When the view is created, the DOWNLOAD_ALL_CHAPTERS preference decides whether
 * the button starts enabled. Host code can later call changeVisibility, or internetValidation,
 * which returns true only when the network is up and the flag is not set, and otherwise disables
 * the button with an explanatory label. Both of these dereference the button, so they must run
 * only after onCreateView.
 */
package com.garlevex.spanishbible.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.garlevex.spanishbible.R;
import com.garlevex.spanishbible.preference.Preferences;
import com.garlevex.spanishbible.util.Utils;

public class BookDownloadFragment extends Fragment {

    /**
     * Set in onAttach and null after onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Assigned in onCreateView; changeVisibility and internetValidation use it without a null
     * check.
     */
    private Button buttonDownload;
    /****************************************************************************************************
     ********************************************* Public method ****************************************
     ****************************************************************************************************/
    public BookDownloadFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_download_layout, container, false);
        buttonDownload = view.findViewById(R.id.buttonDownloadBook);
        // The click checks neither network nor preference; startDownloadProcess hands straight to
        // the host.
        buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownloadProcess();
            }
        });
        // Both branches show the same label; the flag only decides whether the button starts
        // disabled, which it does when the flag is set.
        if (Preferences.getBoolean(getActivity(), "DOWNLOAD_ALL_CHAPTERS")) {
            changeVisibility(false, getResources().getString(R.string.downloadAllAudio));
        }else {
            changeVisibility(true, getResources().getString(R.string.downloadAllAudio));
        }
        return view;

    }
    /**
     * Public, so the host can start the same path; it needs the fragment to be attached.
     */
    public void startDownloadProcess() {
        mListener.downloadAllBooks();
    }


    /****************************************************************************************************
     ******************************** Fragment listener attach and dettach **********************************
     ****************************************************************************************************/
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The rethrow keeps the type but uses the host's toString as message, so a host without
        // the interface fails at attach.
        try {
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /*****************************************************************************************************
     ********************************************** Listener For Activity *******************************
     ***************************************************************************************************/
    public void changeVisibility(boolean enabled, String textToDisplay) {
        // Changes only the enabled state and text; the button stays visible.
        buttonDownload.setEnabled(enabled);
        buttonDownload.setText(textToDisplay);
    }
    public boolean internetValidation() {
        // Network is checked first, so with no network and the flag set the label reads
        // no_internet, not downloading_audio_book.
        if (!Utils.isNetworkAvailable(getContext())) {
            changeVisibility(false, getResources().getString(R.string.no_internet));
            return false;

        } else if (Preferences.getBoolean(getActivity(), "DOWNLOAD_ALL_CHAPTERS")) {
            changeVisibility(false, getResources().getString(R.string.downloading_audio_book));
            return false;

        }
        // True means the caller may go on with a download.
        return true;
    }
    /*****************************************************************************************************
     ************************************** Fragment interaction interface *************************
     **********************************************************************************************/
    public interface OnFragmentInteractionListener {
        /**
         * Called every time the download button is pressed.
         */
        void downloadAllBooks();
    }

}
