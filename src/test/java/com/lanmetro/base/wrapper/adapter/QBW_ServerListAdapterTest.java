package com.lanmetro.base.wrapper.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanmetro.base.wrapper.R;
import com.zendavel.common.qtshttpapi.loginmanager.Server;
import com.zendavel.common.qtshttpapi.util.QNAPCommonResource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class QBW_ServerListAdapterTest {

    /** An unknown model name falls back to the display model's icon; auto scan hides user and edit. */
    @Test
    public void unknownModelUsesDisplayModelIconAndAutoScanHidesEdit() {
        Context context = RuntimeEnvironment.getApplication();
        Server server = new Server("NAS", "127.0.0.1");
        server.setModelName("");
        server.setDisplayModelName("TS-451");
        ArrayList<Server> list = new ArrayList<Server>();
        list.add(server);
        QBW_ServerListAdapter adapter = new QBW_ServerListAdapter(context, QBW_ServerListAdapter.MODE_AUTO_SCAN);
        adapter.resetServerList(list, false);

        View row = adapter.getView(0, null, new FrameLayout(context));

        ImageView icon = (ImageView) row.findViewById(R.id.IDIV_SERVER_ICON);
        assertEquals(QNAPCommonResource.getImageIdFromModelName("TS-451"), shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row.findViewById(R.id.IDTV_USER_NAME).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.IDRELATIVELAYOUT_EDIT_CONTAINER).getVisibility());
    }
}
