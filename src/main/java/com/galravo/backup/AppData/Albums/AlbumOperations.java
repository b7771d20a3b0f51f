/*
 * Starts album requests and routes their results back through an ItemSelectionCallbacks owner.
 * Each public method builds a protocol request (delete items, add items, or fetch albums before
 * creating one) and starts it with start2, handing it a nested callback. On success three of the
 * four callbacks show the shared popup from showAlbumOperationSuccess, and the add and delete
 * callbacks also set AppSettings.canScan and canSync to true. On error each callback builds a
 * CustomDialog whose buttons go to the small listener classes in this package. The static
 * currentAlbum must be set through setCurrentAlbum before deleteCurrentAlbumItems or either
 * addItems overload is called, because they read its id directly.
 */
package com.galravo.backup.AppData.Albums;

import android.content.Context;
import android.view.View;

import com.pelephone.cloud.R;
import com.galravo.backup.DispLogic.CustomDialog;
import com.galravo.backup.DispLogic.ItemSelectionCallbacks;
import com.galravo.backup.Protocol.album.AddItemsToAlbumRequest;
import com.galravo.backup.Protocol.album.CreateAlbumRequest;
import com.galravo.backup.Protocol.album.DeleteAlbumItemsRequest;
import com.galravo.backup.Protocol.album.GetAlbumsRequest;
import com.galravo.backup.Protocol.request.ProtocolRequest.Callback;
import com.galravo.backup.devices.AppSettings;

import java.util.Vector;

public class AlbumOperations {

	/**
	 * Builds the create-album dialog from the inflated layout and registers it with the owner. The
	 * cancel listener gets only the owner, while the click listener also receives the view, the
	 * source albums, the parent, the source album and the callback.
	 */
	static void showCreateAlbumDialog(final Context context,
            final ItemSelectionCallbacks owner, String sourceAlbum, Vector<String> sourceAlbums, AlbumListener callback, Album parent)
	{
		View view = View.inflate(context, R.layout.layout_create_new_album, null);
		// The id given to the builder and the id given to setItem below are both 26062013. The
		// create callbacks later call select with this same id on success, so all three places
		// must stay in step.
		CustomDialog.Builder builder = new CustomDialog.Builder(26062013);
		builder.setCancelable2(true);
		builder.setCancelListener(new NewAlbumCancelListener(owner));
		builder.setView(view);
		builder.setPositiveResId(R.string.Save);
		builder.setNegativeResId(R.string.Cancel);
		builder.setButtonClickListener(new NewAlbumClickListener(owner, view, sourceAlbums, parent, sourceAlbum, callback));
		owner.setItem(builder, 26062013);		
	}
	
	/**
	 * No null check is made here, so a null album makes the later getId or getName calls on
	 * currentAlbum throw.
	 */
	public static void setCurrentAlbum(Album album)
	{
		currentAlbum=album;
	}
	
	/**
	 * DeleteItemsCallback and AddItemsCallback call onDone after a successful request. The two
	 * create callbacks call onAlbumCreated with the request's getAlbum().
	 */
	public interface AlbumListener{
		void onDone();
		void onAlbumCreated(Album a);
	}
    
    /**
     * The owner field is read directly by DeleteItemsCancelListener and DeleteItemsOkListener. The
     * listener may be null, and every use of it checks for that.
     */
    static class DeleteItemsCallback implements Callback<DeleteAlbumItemsRequest>{
		final ItemSelectionCallbacks owner;
		private AlbumListener listener=null;
		public DeleteItemsCallback(ItemSelectionCallbacks owner, AlbumListener listener){
			this.owner=owner;
			this.listener=listener;
		}

		@Override
		public void onFinished(DeleteAlbumItemsRequest t) {
			owner.select(3);
		}

		/**
		 * Calls select(3) and shows the success popup before notifying the listener. Only after
		 * that does it set the scan and sync flags back to true.
		 */
		@Override
		public void onSuccess(DeleteAlbumItemsRequest t) {
			owner.select(3);
			showAlbumOperationSuccess(owner);
			if (listener!=null) listener.onDone();
			AppSettings.canScan.set(true);
			AppSettings.canSync.set(true);
		}

		@Override
		public void onCancelled(DeleteAlbumItemsRequest t) {
			owner.isSelected(3);

		}

		/**
		 * The exception is not used; every failure shows the same dialog, id 8122016. Both Close
		 * and cancel lead to select(3) and removeItem(8122016) on the owner.
		 */
		@Override
		public void onError(DeleteAlbumItemsRequest t, Exception ex) {
			CustomDialog.Builder builder = new CustomDialog.Builder(8122016);
			builder.setMessageResId(R.string.My_ALBUMS_DIALOG_MESSAGE_ERROR_UNABLE_TO_DELETE_ITEMS);
			builder.setPositiveResId(R.string.Close);
			builder.setCancelListener(new DeleteItemsCancelListener(this));
			builder.setButtonClickListener(new DeleteItemsOkListener(this));
			owner.setItem(builder, 8122016);
		}
	};
    
    /**
     * Wraps the listener in DeleteItemsCallback, so the result dialogs and flag changes in that
     * class apply. The listener may be null.
     */
    public static void deleteItems(ItemSelectionCallbacks owner, String albumId, Vector<String> items, boolean deleteFromPhone, AlbumListener listener) {
		DeleteAlbumItemsRequest dialbumItemsRequest = new DeleteAlbumItemsRequest(new DeleteItemsCallback(owner, listener), albumId, items, deleteFromPhone);
        dialbumItemsRequest.start2();
	}

    /**
     * The caller's callback receives every result, so none of this class's dialogs or AppSettings
     * flag changes happen.
     */
    public static void deleteItems(Callback<DeleteAlbumItemsRequest> callback, String albumId, Vector<String> items, boolean deleteFromPhone) {
        DeleteAlbumItemsRequest dialbumItemsRequest = new DeleteAlbumItemsRequest(callback, albumId, items, deleteFromPhone);
        dialbumItemsRequest.start2();
    }
    
    /**
     * Precondition: setCurrentAlbum must have been called with a non-null album, since its id is
     * read here.
     */
    public static void deleteCurrentAlbumItems(ItemSelectionCallbacks owner, Vector<String> items, boolean deleteFromPhone, AlbumListener listener) {
		DeleteAlbumItemsRequest dialbumItemsRequest = new DeleteAlbumItemsRequest(new DeleteItemsCallback(owner, listener), currentAlbum.getId(), items, deleteFromPhone);
        dialbumItemsRequest.start2();
	}
	
	/**
	 * Adds items from sourceAlbum into currentAlbum, using both its id and its name. With no
	 * listener given, AddItemsCallback's listener stays null and onDone is skipped.
	 */
	public static void addItems(ItemSelectionCallbacks owner, String sourceAlbum, Vector<String> items) {
		AddItemsToAlbumRequest  request=new AddItemsToAlbumRequest
				(items,null,
						sourceAlbum, currentAlbum.getId(), currentAlbum.getName(), new AddItemsCallback(owner));
		request.start2();
	}
	
	
	/**
	 * Every use of owner is null-checked except the call to showAlbumOperationSuccess. That method
	 * catches the exception thrown when owner.setItem is called on a null owner.
	 */
	static class AddItemsCallback implements Callback<AddItemsToAlbumRequest>{
		ItemSelectionCallbacks owner;
		private AlbumListener listener=null;
		public AddItemsCallback(ItemSelectionCallbacks owner){
			this.owner=owner;
		}
		public AddItemsCallback(ItemSelectionCallbacks owner,AlbumListener listener){
			this.owner=owner;
			this.listener=listener;
		}
		
		@Override
		public void onFinished(AddItemsToAlbumRequest t) {
			if (owner!=null) owner.select(3);
		}

		/**
		 * The order is select on both ids, then the listener's onDone, then the AppSettings flags,
		 * and the success popup last.
		 */
		@Override
		public void onSuccess(AddItemsToAlbumRequest t) {
			if (owner!=null){
				owner.select(3);
				owner.select(1405971194);
			}
			if (listener!=null) listener.onDone();
			AppSettings.canScan.set(true);
			AppSettings.canSync.set(true);
			showAlbumOperationSuccess(owner);
		}

		@Override
		public void onCancelled(AddItemsToAlbumRequest t) {
			if (owner!=null){
				owner.select(3);
				owner.isSelected(3);
			}
		}
		/**
		 * When owner is null, no dialog is shown at all. Otherwise the dialog has only a neutral
		 * Cancel button, handled by AlbumSelectClickListener and AlbumSelectCancelListener.
		 */
		@Override
		public void onError(AddItemsToAlbumRequest t, Exception ex) {
			if (owner!=null){
				owner.select(3);
				owner.select(1405971194);
				CustomDialog.Builder builder = new CustomDialog.Builder(22152016);
				builder.setMessageResId(R.string.albums_error_adding_items_to_album);
				builder.setNeutralResId(R.string.Cancel);
				builder.setCancelListener(new AlbumSelectCancelListener(this));
				builder.setButtonClickListener(new AlbumSelectClickListener(this));
				owner.setItem(builder, 22152016);
			}
		}
		
		
	};
	/**
	 * Any exception while building or registering the popup is caught and printed. A failure to
	 * show it therefore never propagates into the calling callback.
	 */
	private static void showAlbumOperationSuccess(ItemSelectionCallbacks owner){
		try {
			CustomDialog.Builder builder = new CustomDialog.Builder(4122016);
			builder.setMessageResId(R.string.report_album_operation_success);
			builder.setNeutralResId(R.string.OK);
			builder.setButtonClickListener(new PopupClickListener(owner));
			builder.setCancelable2(true);
			builder.setCancelListener(new PopupCancelListener(owner));
			owner.setItem(builder, 4122016);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void addItems(ItemSelectionCallbacks owner, String source, Vector<String> items, AlbumListener listener) {
		AddItemsToAlbumRequest  request=new AddItemsToAlbumRequest
				(items,
						null,
						source,
						currentAlbum.getId(), 
						currentAlbum.getName(), 
						new AddItemsCallback(owner,listener));
		request.start2();
	}
	
	/**
	 * Static and shared by every caller; it stays null until setCurrentAlbum is called.
	 */
	private static Album currentAlbum;
	


	/**
	 * All three createAlbum overloads go through runCreateAlbum. This one passes mediaID as the
	 * source album, a null parent and an empty parentText.
	 */
	public static void createAlbum(Context context, ItemSelectionCallbacks owner,String mediaID,Vector<String> albumItems,AlbumListener listener) {
		runCreateAlbum(context, owner, mediaID, albumItems, listener, null, "");
	}
	
	/**
	 * Same as the overload above, but the extra string is passed on as parentText.
	 */
	public static void createAlbum(Context context, ItemSelectionCallbacks owner,String mediaID,Vector<String> albumItems,String string,AlbumListener listener) {
		runCreateAlbum(context, owner, mediaID, albumItems, listener, null, string);
	}
	/**
	 * This overload supplies a parent album and no source album (null).
	 */
	public static void createAlbum(Context context, ItemSelectionCallbacks owner,Album parent,Vector<String> albumItems,AlbumListener listener) {
		runCreateAlbum(context, owner, null, albumItems, listener, parent, "");
	}
	/**
	 * No album is created directly here. A GetAlbumsRequest is started, and its AlbumPopupCallback
	 * receives every argument. The method is synchronized on the AlbumOperations class.
	 */
	private synchronized static void runCreateAlbum(Context context, ItemSelectionCallbacks owner, String sourceAlbum, Vector<String> sourceItems, AlbumListener listener, Album parent,String parentText) {
		GetAlbumsRequest getAlbumsRequest = new GetAlbumsRequest(new AlbumPopupCallback(owner, context, sourceAlbum, sourceItems, listener, parent,parentText));
		getAlbumsRequest.start2();
		
	}
    
    /**
     * Reports an AddItemsToAlbumRequest's album through onAlbumCreated. Unlike AddItemsCallback,
     * owner is used without a null check, and the AppSettings flags are never touched.
     */
    static class CreateAlbumTaskCallback implements Callback<AddItemsToAlbumRequest> {

		final AlbumListener listener;
		final ItemSelectionCallbacks owner;
		public CreateAlbumTaskCallback(ItemSelectionCallbacks owner,AlbumListener listener){
			this.owner=owner;
			this.listener=listener;
		}
		/**
		 * Calls select(3) and select(26062013), which is the create-dialog id, then shows the
		 * success popup and passes operation.getAlbum() to the listener.
		 */
		@Override
		public void onSuccess(AddItemsToAlbumRequest operation) {
			owner.select(3);
			owner.select(26062013);
			showAlbumOperationSuccess(owner);
			if (listener!=null) listener.onAlbumCreated(operation.getAlbum());
		}

		/**
		 * Shows error dialog 14112016, whose buttons go to CreateAlbumOkListener and
		 * CreateAlbumCancelListener.
		 */
		@Override
		public void onError(AddItemsToAlbumRequest operation, Exception ex) {
			CustomDialog.Builder builder = new CustomDialog.Builder(14112016);
			builder.setMessageResId(R.string.My_ALBUMS_DIALOG_MESSAGE_ERROR_UNABLE_TO_CREATE_NEW_ALBUM);
			builder.setPositiveResId(R.string.Close);
			builder.setCancelListener(new CreateAlbumCancelListener(this));
			builder.setButtonClickListener(new CreateAlbumOkListener(this));
			owner.setItem(builder, 14112016);		
		}

		@Override
		public void onFinished(AddItemsToAlbumRequest operation) {
			owner.select(3);
		}

		@Override
		public void onCancelled(AddItemsToAlbumRequest response) {
			owner.isSelected(3);
		}
	};
    
	/**
	 * Handles a CreateAlbumRequest. On success it shows no popup and only calls select on both
	 * ids, then onAlbumCreated. On error it reuses dialog id 14112016, with NewAlbumOkListener and
	 * NewAlbumCancelListener2 as listeners.
	 */
	static class CreateAlbumCallback implements Callback<CreateAlbumRequest>{
		ItemSelectionCallbacks owner;
		AlbumListener listener;
		public CreateAlbumCallback(ItemSelectionCallbacks owner,AlbumListener listener){
			this.owner=owner;this.listener=listener;
		}
		@Override
		public void onSuccess(CreateAlbumRequest operation) {
			owner.select(3);
			owner.select(26062013);
			if (listener!=null) listener.onAlbumCreated(operation.getAlbum());
		}
		@Override
		public void onError(CreateAlbumRequest operation, Exception ex) {
			CustomDialog.Builder builder = new CustomDialog.Builder(14112016);
			builder.setMessageResId(R.string.My_ALBUMS_DIALOG_MESSAGE_ERROR_UNABLE_TO_CREATE_NEW_ALBUM);
			builder.setPositiveResId(R.string.Close);
			builder.setCancelListener(new NewAlbumCancelListener2(this));
			builder.setButtonClickListener(new NewAlbumOkListener(this));
			owner.setItem(builder, 14112016);		
		}
		@Override
		public void onFinished(CreateAlbumRequest operation) {
			owner.select(3);
		}
		@Override
		public void onCancelled(CreateAlbumRequest response) {
			owner.isSelected(3);
		}	
	};
	
	/**
	 * Calls select(26062013) before building a dialog with that same id. It uses the RenameAlbum
	 * listeners and, unlike showCreateAlbumDialog, passes no source items or parent.
	 */
	public static void showNewAlbumDialog(final Context context,
            final ItemSelectionCallbacks owner, AlbumListener listener)
	{ 
		View view = View.inflate(context, R.layout.layout_create_new_album, null);
		owner.select(26062013);
		CustomDialog.Builder builder = new CustomDialog.Builder(26062013);
		builder.setCancelable2(true);
		builder.setCancelListener(new RenameAlbumCancelListener(owner));
		builder.setView(view);
		builder.setPositiveResId(R.string.Save);
		builder.setNegativeResId(R.string.Cancel);
		builder.setButtonClickListener(new RenameAlbumClickListener(owner,view,listener));
		owner.setItem(builder, 26062013);		
	}

	
		
}
