/*
 * The empty onSubscribe drops the Disposable, so nothing here can dispose the request; onComplete
 * does nothing either.
 */
package callback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of one request's response bean: subclasses handle onNext and onError only.
 */
public abstract class BeanCallback<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onComplete() {
    }
}
