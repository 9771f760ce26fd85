package app.welvetor.welvetor;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import retrofit2.Response;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import app.support.PrefKeys;
import app.support.PreferenceManager2;
import app.support.PreferenceStore;
import app.welvetor.target.DownloadSuccessHandler;

import okhttp3.ResponseBody;

/**
 * Started service that downloads the device art config for the DeviceArtVersion passed as an
 * extra, recording progress in a shared preference.
 */
public class DeviceArtConfigDownloadService extends Service {
	
	public final static int DOWNLOAD_STATE_DOWNLOADING = 1;
	public final static int DOWNLOAD_STATE_EXTRACTING = 2;
	public final static int DOWNLOAD_STATE_FAILED = 5;
	
	public LocalBroadcastManager broadcastManager;
	public Disposable download;
	
	@Override
	public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
		
		// A null intent can be delivered when the system restarts the service after it was killed.
		if(intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY; //do not restart this service if the system destroys it
		}
		
		var deviceArtVersion = (DeiceArtMakerModel$DeviceArtVersion) intent.getParcelableExtra("app.welvetor.DEVICE_ART_VERSION");
		
		if(deviceArtVersion == null) {
			stopSelf(startId);
			return START_NOT_STICKY; //return immediately
		}
		
		//check if download is ongoing
		int downloadState = PreferenceManager2.getInstance().store.preferences.getInt("device_art_config_download_state", -1);
		
		// The state preference acts as a cross-start lock; an absent value of -1 or a failed state
		// of 5 both let a new download start, and so does a redelivered start, whose download
		// ended with its process.
		if((flags & START_FLAG_REDELIVERY) == 0
				&& (downloadState == DOWNLOAD_STATE_DOWNLOADING || downloadState == DOWNLOAD_STATE_EXTRACTING)) {
			//another download is already ongoing
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		
		// Taken now, so a start that comes before the server answers finds the download ongoing.
		setDownloadState(DOWNLOAD_STATE_DOWNLOADING);
		String downloadUrl = deviceArtVersion.getDownloadUrl();
		
		Single<Response<ResponseBody>> observable = PrefKeys.deviceArtApi.download(downloadUrl)
				.subscribeOn(Schedulers.io())
				.observeOn(Schedulers.io());
		
		// Success is handed to DownloadSuccessHandler with startId; an error records the failed
		// state and stops the service.
		download = observable.subscribe(new DownloadSuccessHandler(this, startId), unused -> {
			setFailedState();
			stopSelf(startId);
		});
		
		// Asks the system to redeliver this intent if the process dies while the download is
		// running.
		return START_REDELIVER_INTENT;
	}
	
	private void setFailedState() throws Exception {
		setDownloadState(DOWNLOAD_STATE_FAILED);
	}
	
	/**
	 * Writes through the shared editor slot and then clears it, so the next call always starts
	 * from a fresh editor.
	 */
	public final void setDownloadState(int state) {
		PreferenceStore store = PreferenceManager2.getInstance().store;
		if(store.editor == null) {
			store.editor = store.preferences.edit();
		}
		store.editor.putInt("device_art_config_download_state", state);
		SharedPreferences.Editor editor = store.editor;
		if(editor != null) {
			editor.apply();
		}
		store.editor = null;
	}
	
	@Override
	public void onCreate() {
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	@Override
	public void onDestroy() {
		
		// A download still running ends with the service; the state is then marked failed, so a
		// stale downloading or extracting value cannot block later starts.
		if(download != null) download.dispose();
		setDownloadState(DOWNLOAD_STATE_FAILED);
		
		super.onDestroy();
	}
	
	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
