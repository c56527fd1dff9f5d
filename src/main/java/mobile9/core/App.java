/*
 * Application subclass that holds the process-wide singletons: itself, the Picasso image loader,
 * and a Gson whose factory reads items of mixed kinds. onCreate sets the instance first, so
 * getInstance and getContext work for everything that starts afterwards. It then starts Sugar ORM,
 * Picasso and AudioPlayer. Update.refreshNotice runs on a new thread so its network wait does not
 * hold up startup.
 */
package mobile9.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.orm.SugarContext;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import mobile9.backend.model.Item;
import mobile9.common.AudioPlayer;
import mobile9.common.Update;

/**
 * The application: sets up the database, the image loader and the audio player, and fetches the
 * update notice in the background at every start.
 */
public class App extends Application {

    private static App instance;
    private static Picasso picasso;

    /**
     * List items and search results come in mixed kinds, each element naming its kind in "type"
     * (see Item.classOf and the model Result.classOf).
     */
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapterFactory(new TypedItemAdapterFactory())
            .create();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because the setup below and the rest of the app reach the
        // context through getInstance.
        instance = this;

        SugarContext.init(this);
        picasso = new Picasso.Builder(this).build();
        AudioPlayer.init(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Update.refreshNotice(App.this);
            }
        }).start();
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated processes, so on a device this Sugar shutdown
        // does not run.
        SugarContext.terminate();
        super.onTerminate();
    }

    public static App getInstance() {
        return instance;
    }

    /**
     * The application context, for code that has no context at hand.
     */
    public static Context getContext() {
        return getInstance();
    }

    public static Gson getGson() {
        return gson;
    }

    public static Picasso getPicasso() {
        return picasso;
    }

    /**
     * Releases what the screen no longer needs when the activity goes: the audio player, which
     * playback creates again.
     */
    public static void releaseResources() {
        AudioPlayer.release();
    }

    /**
     * A dev build is a debuggable one; a deco build is one whose package name says "deco".
     */
    public static boolean isDevOrDecoBuild() {
        final boolean debuggable = (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        // Both checks read instance, so this must not be called before onCreate.
        return debuggable || instance.getPackageName().contains("deco");
    }

    /**
     * Reads an Item or a model Result as the class its "type" names; other types are left to
     * Gson. Writing uses the class of the value itself.
     */
    static class TypedItemAdapterFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
            final Class<? super T> rawType = type.getRawType();
            // Returning null lets Gson choose its usual adapter for every other type, including
            // subclasses of Item and Result. Those subclasses therefore never loop back into this
            // factory.
            if (rawType != Item.class && rawType != mobile9.backend.model.Result.class) {
                return null;
            }
            // getDelegateAdapter skips this factory, so base is Gson's ordinary adapter for the
            // base class itself.
            final TypeAdapter<T> base = gson.getDelegateAdapter(this, type);
            final TypeAdapter<JsonElement> elementAdapter = gson.getAdapter(JsonElement.class);

            return new TypeAdapter<T>() {
                @Override
                @SuppressWarnings("unchecked")
                public void write(JsonWriter out, T value) throws IOException {
                    // A null value, or one whose class is exactly the base type, is written by
                    // base. A subclass instance is written by its own adapter so its extra fields
                    // are kept.
                    if (value == null || value.getClass() == rawType) {
                        base.write(out, value);
                    } else {
                        ((TypeAdapter<T>) gson.getAdapter(value.getClass())).write(out, value);
                    }
                }

                @Override
                @SuppressWarnings("unchecked")
                public T read(JsonReader in) throws IOException {
                    // The whole element is read into a tree first, because its type field has to
                    // be known before an adapter can be chosen.
                    final JsonElement element = elementAdapter.read(in);
                    // A non-object value, such as a JSON null or a string, goes to base unchanged.
                    if (element == null || !element.isJsonObject()) {
                        return base.fromJsonTree(element);
                    }
                    final JsonElement typeElement = ((JsonObject) element).get("type");
                    final String typeName = typeElement != null && typeElement.isJsonPrimitive() ?
                            typeElement.getAsString() : null;
                    final Class<?> itemClass = rawType == Item.class ?
                            Item.classOf(typeName) : mobile9.backend.model.Result.classOf(typeName);

                    // When the type names the base class itself, base is used. Asking gson for the
                    // base type would return this same adapter and recurse.
                    if (itemClass == rawType) {
                        return base.fromJsonTree(element);
                    }
                    // For example, when classOf names a subclass of Item, the element is read by
                    // that subclass's own adapter.
                    return (T) gson.getAdapter(itemClass).fromJsonTree(element);
                }
            };
        }
    }
}
