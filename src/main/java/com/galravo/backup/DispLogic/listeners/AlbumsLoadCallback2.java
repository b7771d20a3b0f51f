/*
 * Receives the outcome of a GetAlbumsRequest issued for AlbumsFragment. On success it builds an
 * AlbumAdapter from the returned albums, stores it as the fragment's albumSelection and attaches
 * it to the grid or list container. Success, error and finish all close progress dialog 3. Errors
 * show dialog 8, whose click and cancel listeners finish the fragment, and cancellation shows
 * dialog 3 again.
 */
package com.galravo.backup.DispLogic.listeners;

import android.view.LayoutInflater;
import android.widget.GridView;
import android.widget.ListView;

import com.galravo.backup.AppData.Albums.Album;
import com.galravo.backup.DispLogic.VayoDialogFragment;
import com.galravo.backup.Protocol.request.ProtocolRequest;
import com.galravo.backup.Protocol.album.GetAlbumsRequest;

import java.util.Vector;

class AlbumsLoadCallback2 implements ProtocolRequest.Callback<GetAlbumsRequest> {

   final AlbumsFragment outer;

   AlbumsLoadCallback2(AlbumsFragment outer) {
      this.outer = outer;
   }

   @Override
   public void onSuccess(GetAlbumsRequest request) {
      // Responses arriving after the fragment is detached are dropped, so nothing touches its
      // views or activity.
      if (!outer.isAttached()) {
         return;
      }

      Vector<Album> albums = request.getAlbums();
      if (albums != null) {
         // Shared mode passes the fragment once and the other mode twice, choosing a different
         // AlbumAdapter constructor.
         if (outer.shared)
            outer.albumSelection = new AlbumAdapter(LayoutInflater.from(outer.getActivity()), albums, outer, outer.gridMode);
         else
            outer.albumSelection = new AlbumAdapter(LayoutInflater.from(outer.getActivity()), albums, outer, outer, outer.gridMode);
         // The cast follows gridMode: containerView is treated as a GridView in grid mode and as a
         // ListView otherwise.
         if (outer.gridMode) ((GridView) outer.containerView).setAdapter(outer.albumSelection);
         else ((ListView) outer.containerView).setAdapter(outer.albumSelection);
      }

      try {
         outer.closeDialog(3);
      } catch (Exception e) {
      }
   }

   @Override
   public void onCancelled(GetAlbumsRequest request) {
      // Unlike the other three callbacks, this one does not check isAttached before touching the
      // fragment.
      outer.closeDialog(3);
      outer.displayDialog(3);
   }

   @Override
   public void onError(GetAlbumsRequest request, Exception ex) {
      if (!outer.isAttached()) {
         return;
      }
      try {
         outer.closeDialog(3);
      } catch (Exception e) {
      }
      VayoDialogFragment.VayoDialogBuilder dialogBuilder = new VayoDialogFragment.VayoDialogBuilder();
      dialogBuilder.setClickListener(new ErrorDialogClickListener(this));
      dialogBuilder.setCancelListener(new ErrorDialogCancelListener(this));

      outer.buildDialog(8, dialogBuilder);
   }

   @Override
   public void onFinished(GetAlbumsRequest request) {
      if (!outer.isAttached()) {
         return;
      }
      try {
         outer.closeDialog(3);
      } catch (Exception e) {
      }
   }

}
