/*
 * Holds one CompositeDisposable that subclasses fill through addDisposable and that onDestroy
 * disposes; setStatusBarColor changes the window only on Lollipop or later.
 */
package base;

import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Activity base that colours the status bar and disposes its subscriptions when destroyed.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private final CompositeDisposable disposables = new CompositeDisposable();

    protected void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    @Override
    protected void onDestroy() {
        // A disposed CompositeDisposable also disposes anything added to it afterwards.
        disposables.dispose();
        super.onDestroy();
    }
}
