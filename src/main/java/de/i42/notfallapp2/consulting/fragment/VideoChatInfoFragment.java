/*
 * Inflates the video chat info layout and hides the "all info shared last" headline section when
 * its text resource is empty. Title and header are inherited from ConsultingBaseFragment.
 */
package de.i42.notfallapp2.consulting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.i42.notfallapp2.R;

public class VideoChatInfoFragment extends ConsultingBaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_chat_info, container, false);

        if (getResources().getString(R.string.consultant_all_info_shared_last_text).isEmpty()) {
            View allInfoHeadline = view.findViewById(R.id.consultant_all_info_shared_last_headline_section_view);
            // GONE rather than INVISIBLE, so the empty section leaves no gap in the layout.
            allInfoHeadline.setVisibility(View.GONE);
        }

        return view;
    }
}
