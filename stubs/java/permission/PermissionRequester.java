/*
 * Stand-in for the RxPermissions-style permission helper this app imports as
 * permission.PermissionRequester (no registry serves it): only the members this app calls.
 * request(...) gives an Observable that emits once: true when every named permission is granted.
 * Permissions not yet granted are asked for through a headless fragment of the activity, whose
 * onRequestPermissionsResult emits the answer.
 */
package permission;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class PermissionRequester {

	static final String TAG = "PermissionRequester";

	private final FragmentActivity activity;

	public PermissionRequester(FragmentActivity activity) {
		this.activity = activity;
	}

	private boolean isGranted(String permission) {
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public Observable<Boolean> request(final String... permissions) {
		return Observable.defer(() -> {
			List<String> missing = new ArrayList<>();
			for (String permission : permissions) {
				if (!isGranted(permission)) {
					missing.add(permission);
				}
			}
			if (missing.isEmpty()) {
				return Observable.just(true);
			}
			return requestFragment().request(missing.toArray(new String[0]));
		});
	}

	private RequestFragment requestFragment() {
		FragmentManager fm = activity.getSupportFragmentManager();
		RequestFragment fragment = (RequestFragment) fm.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new RequestFragment();
			fm.beginTransaction().add(fragment, TAG).commitNow();
		}
		return fragment;
	}

	/** The headless fragment that asks and receives the answer. */
	public static class RequestFragment extends Fragment {
		private static final int REQUEST_CODE = 42;
		private PublishSubject<Boolean> pending;

		public RequestFragment() {
			setRetainInstance(true);
		}

		Observable<Boolean> request(String[] permissions) {
			if (pending == null) {
				pending = PublishSubject.create();
				requestPermissions(permissions, REQUEST_CODE);
			}
			return pending;
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			if (requestCode != REQUEST_CODE || pending == null) {
				return;
			}
			boolean all = grantResults.length > 0;
			for (int result : grantResults) {
				all &= result == PackageManager.PERMISSION_GRANTED;
			}
			PublishSubject<Boolean> subject = pending;
			pending = null;
			subject.onNext(all);
			subject.onComplete();
		}
	}
}
