/*
 * Reacts to the outcome of a GetAlbumsRequest by driving the album picker through an
 * ItemSelectionCallbacks host. On success it inflates the picker layout, wires a create-new-album
 * button, shows the optional selection text, fills the list from the fetched albums, registers the
 * dialog builder with the host under 1405971194 and then selects 3; on error it registers an error
 * dialog under 8. The helper listener classes reach back into this object's package-private fields
 * for the host, context, parentId, albums and target album. Every host call made here is guarded
 * against a null host.
 */
package com.galravo.backup.AppData.Albums;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.ItemSelectionCallbacks;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.DispLogic.listeners.AlbumAdapter;
import com.galravo.backup.Protocol.album.GetAlbumsRequest;
import com.galravo.backup.Protocol.request.ProtocolRequest;

import java.util.Vector;

final class AlbumPopupCallback
        implements ProtocolRequest.Callback<GetAlbumsRequest>
{
    /**
     * May be null; then no dialog is registered and no selection is made.
     */
    final ItemSelectionCallbacks host;
    final Context context;
    final String parentId;
    final Vector albums;
    final Album album;
    /**
     * Optional caption, shown above the list only when non-empty.
     */
    final String selectedText;
    final AlbumOperations.AlbumListener listener;

    AlbumPopupCallback(ItemSelectionCallbacks paramItemSelectionCallbacks, Context paramContext, String paramString1, Vector paramVector, AlbumOperations.AlbumListener paramAlbumListener, Album paramAlbum, String paramString2)
    {
        this.host = paramItemSelectionCallbacks;
        this.context = paramContext;
        this.parentId = paramString1;
        this.albums = paramVector;
        this.listener = paramAlbumListener;
        this.album = paramAlbum;
        this.selectedText = paramString2;
    }

    @Override
    public void onSuccess(GetAlbumsRequest paramGetAlbumsRequest)
    {
        View localView = LayoutInflater.from(this.context).inflate(com.pelephone.cloud.R.layout.layout_albums_popup_list, null);
        // The create button opens a second dialog through AlbumOperations, passing on this popup's
        // parent id, albums and album.
        localView.findViewById(com.pelephone.cloud.R.id.albums_create_new_album).setOnClickListener(new CreateAlbumClickListener(this));
        ListView localListView = (ListView)localView.findViewById(com.pelephone.cloud.R.id.albums_container_view);
        // With a null or empty selectedText the caption view keeps the visibility set in the
        // layout.
        if (!TextUtils.isEmpty(this.selectedText)) {
            TextView localTextView = (TextView)localView.findViewById(com.pelephone.cloud.R.id.albums_txtview_selected_albums);
            localTextView.setVisibility(View.VISIBLE);
            localTextView.setText(this.selectedText);
        }
        // Each row click goes to AlbumItemClickListener, which reads its Album back from this same
        // ListView.
        localListView.setAdapter(new AlbumAdapter(LayoutInflater.from(this.context), paramGetAlbumsRequest.getAlbums(), new AlbumItemClickListener(this, localListView), false));
        if (this.host != null)
        {
            // 1405971194 is the id PickerCancelListener and AlbumPickerCallback later select, so
            // all three must stay in step.
            CustomDialog.Builder localBuilder = new CustomDialog.Builder(1405971194);
            localBuilder.setTitleResId(com.pelephone.cloud.R.string.pick_an_album);
            localBuilder.setCancelable2(true);
            localBuilder.setView(localView);
            localBuilder.setCancelListener(new PickerCancelListener(this));
            this.host.setItem(localBuilder, 1405971194);
        }
        if (this.host != null)
            this.host.select(3);
    }

    @Override
    public void onCancelled(GetAlbumsRequest paramGetAlbumsRequest)
    {
        if (this.host != null)
            this.host.isSelected(3);
    }

    @Override
    public void onError(GetAlbumsRequest paramGetAlbumsRequest, Exception paramException)
    {
        if (this.host != null)
        {
            // Both the button and the cancel handler of this error dialog select 8 then 3 on the
            // host.
            VayoDialogFragment.VayoDialogBuilder localMessageBuilder = new VayoDialogFragment.VayoDialogBuilder();
            localMessageBuilder.setClickListener(new AlbumNegativeClickListener(this));
            localMessageBuilder.setCancelListener(new AlbumCancelListener(this));
            this.host.addItem(8, localMessageBuilder);
        }
    }

    @Override
    public void onFinished(GetAlbumsRequest paramGetAlbumsRequest)
    {
        // Selects 3 on the host, the same call onSuccess makes after registering the picker.
        if (this.host != null)
            this.host.select(3);
    }
}
