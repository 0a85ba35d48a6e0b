package com.solranex.weatherforecast.livezone.liveforcast.forecast.channel.base;

/**
 * A presenter, attached to the screen it drives while that screen lives.
 */
public class BasePresenter<V extends MvpView> {
    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        view = null;
    }

    public V getView() {
        return view;
    }
}
