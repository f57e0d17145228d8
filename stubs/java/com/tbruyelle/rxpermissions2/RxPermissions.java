package com.tbruyelle.rxpermissions2;

// Replacement for RxPermissions (com.tbruyelle.rxpermissions2): asks through a headless support Fragment
// and emits one Permission per requested permission, in order, on the main thread, or one for all.

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
            }
            if (missing.isEmpty()) {
                for (String p : permissions) emitter.onNext(new Permission(p, true, false));
                emitter.onComplete();
                return;
            }
            FragmentManager fm = activity.getSupportFragmentManager();
            PermissionsFragment f = (PermissionsFragment) fm.findFragmentByTag(TAG);
            if (f == null) {
                f = new PermissionsFragment();
                fm.beginTransaction().add(f, TAG).commitNow();
            }
            f.ask(permissions, missing.toArray(new String[0]), emitter);
        });
    }

    /** One Permission for all of them: granted when every one is, rationale when any asks for it. */
    public Observable<Permission> requestEachCombined(final String... permissions) {
        return requestEach(permissions).toList().map(list -> {
            boolean granted = true, rationale = false;
            for (Permission p : list) {
                granted &= p.granted;
                rationale |= p.shouldShowRequestPermissionRationale;
            }
            return new Permission(String.join(", ", permissions), granted, rationale);
        }).toObservable();
    }

    /**
     * The library's fragment calls setRetainInstance(true) and this one does not, so the pending
     * emitters live only as long as this fragment instance.
     */
    public static class PermissionsFragment extends Fragment {
        private final Map<Integer, Object[]> pending = new HashMap<>();
        private int nextCode = 1;

        void ask(String[] all, String[] missing, ObservableEmitter<Permission> emitter) {
            // Each call gets its own request code, so answers are matched to their emitter; the
            // library instead fans results out to one subject per permission.
            int code = nextCode++;
            pending.put(code, new Object[]{all, emitter});
            requestPermissions(missing, code);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            Object[] request = pending.remove(requestCode);
            if (request == null) return;
            Map<String, Boolean> results = new HashMap<>();
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                results.put(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
            }
            ObservableEmitter<Permission> emitter = (ObservableEmitter<Permission>) request[1];
            for (String p : (String[]) request[0]) {
                Boolean granted = results.get(p);
                boolean ok = granted != null ? granted
                        : ContextCompat.checkSelfPermission(getActivity(), p) == PackageManager.PERMISSION_GRANTED;
                emitter.onNext(new Permission(p, ok, !ok && shouldShowRequestPermissionRationale(p)));
            }
            emitter.onComplete();
        }
    }
}
