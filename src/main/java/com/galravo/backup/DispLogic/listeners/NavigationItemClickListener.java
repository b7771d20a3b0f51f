/*
 * Routes taps on MyCloudFragment's navigation items. Each item type picks a DoneListener that
 * opens the matching screen, while application links and the computers screen act at once inside
 * the switch. Depending on the state of outer.loader, the chosen listener then runs immediately,
 * is handed to the running load, or travels with a freshly created loader. Most types record the
 * tap in selectedType, which together with showPeople suppresses repeated taps on the same type.
 * Long clicks are consumed and do nothing.
 */
package com.galravo.backup.DispLogic.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.galravo.backup.AppData.SnapShot.SnapShotResponse;
import com.galravo.backup.Protocol.AsyncRequest;

class NavigationItemClickListener implements MyCloudFragment.ItemAdapter.ItemListener {

   final MyCloudFragment outer;

   NavigationItemClickListener(MyCloudFragment outer) {
      this.outer = outer;
   }

   @Override
   public void onItemClick(View view, int position, MyCloudFragment.ItemAdapter.ItemViewHolder viewHolder) {
      // An empty or missing item list ignores the tap; position is used directly as an index into
      // items.
      if (outer.items != null && outer.items.size() != 0) {
         MyCloudFragment.Item item = outer.items.get(position);
         MyCloudFragment.ItemType type = item.getType();
         // The chosen listener is held in a one-element array and stays null for Application and
         // MY_COMPUTER, which do their work inside the switch.
         MyCloudFragment.DoneListener[] doneListener = {null};

         // With people shown, a second tap on the already selected type returns early; types are
         // compared by ordinal.
         if (outer.showPeople && outer.selectedType != null && outer.selectedType.ordinal() == type.ordinal()) {
            return;
         }

         switch (type) {
            case GALLERY:
               outer.selectedType = type;
               doneListener[0] = new GalleryOpenCallback(this);
               break;

            case VIDEO:
               outer.selectedType = type;
               doneListener[0] = new VideoOpenCallback(this);
               break;

            case SHARED:
               outer.selectedType = type;
               doneListener[0] = new SharedOpenCallback(this);
               break;

            case ALBUMS:
               // ALBUMS and CREATE_NEW_ALBUM leave selectedType unchanged, so they are never
               // suppressed as repeats.
               doneListener[0] = new MediaLoadReadyListener(this, type);
               break;

            case PLACES:
               outer.selectedType = type;
               doneListener[0] = new RefreshCallback(this);
               break;

            case PEOPLE:
               outer.selectedType = type;
               doneListener[0] = new EmptyListCallback(this);
               break;

            case FAVORITE:
               outer.selectedType = type;
               doneListener[0] = new AlbumShareCallback(this);
               break;

            case Application:
               if (item instanceof MyCloudFragment.ApplicationItem) {
                  // When launch returns false, iconPath is opened as a URI with ACTION_VIEW, and a
                  // failed start is ignored.
                  if (!((MyCloudFragment.ApplicationItem) item).launch(outer.getActivity())) {
                     try {
                        Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                        viewIntent.setData(Uri.parse(((MyCloudFragment.ApplicationItem) item).iconPath));
                        outer.startActivity(viewIntent);
                     } catch (Exception e) {

                     }
                  }
               }
               break;
            case CREATE_NEW_ALBUM:
               doneListener[0] = new AlbumsLoadCallback(this);
               break;
            case MY_COMPUTER: {
               // The computers screen is shown without waiting for the loader; the loader checks
               // below still run, with a null listener.
               CloudComputersFragment fragment = new CloudComputersFragment();
               outer.selectedType = type;
               outer.showFragment(fragment, true, false, outer.showPeople);
               break;
            }
         }

         // run at once when the main screen is loaded, otherwise wait for the running request or start a new one
         if (outer.loader.getLastResult() == AsyncRequest.STATE_SUCCESS
                  && outer.loader.getStatus3() == SnapShotResponse.Status2.SUCCESS) {
            // For example, tapping VIDEO after a successful load runs VideoOpenCallback here at
            // once; a null listener means the tap was already handled in the switch.
            if (doneListener[0] != null) {
               doneListener[0].onDone();
            }
         } else if (outer.loader.getLastResult() == AsyncRequest.STATE_START) {
            outer.displayDialog(3);
            outer.loadCallback.setDoneListener(doneListener[0]);
            return;
         } else if (outer.loader.getLastResult() == AsyncRequest.STATE_ERROR
                  || outer.loader.getStatus3() == SnapShotResponse.Status2.FAILED) {
            if (doneListener[0] != null) {
               outer.displayDialog(3);
            }
            // A loader in state ERROR or with a failed status is replaced by a new request carrying
            // the listener; dialog 3 is shown only when a listener waits on it.
            outer.loader = outer.createLoader(outer.getActivity(), doneListener[0]);
            outer.loader.start2();
            return;
         }
      }
   }

   @Override
   public boolean onItemLongClick(View view, int position, MyCloudFragment.ItemAdapter.ItemViewHolder viewHolder) {
      // Returning true marks the long click as handled, so nothing else reacts to it.
      return true;
   }

}
