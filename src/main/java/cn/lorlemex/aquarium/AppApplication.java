package cn.lorlemex.aquarium;

import android.app.Application;

import cn.lorlemex.netapi.NetApi;

import com.facebook.drawee.backends.pipeline.Fresco;

public class AppApplication extends Application {

    private static AppApplication instance;

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, since static initialisers of the screens read it.
        instance = this;
        NetApi.initialize(this);
        Fresco.initialize(this);
    }
}
