// Stand-in for the Yidian news SDK's NewsPortalFragment (com.yidian.newssdk.exportui): a plain, empty Fragment.
package com.yidian.newssdk.exportui;

import androidx.fragment.app.Fragment;

public class NewsPortalFragment extends Fragment {
}
