/*
 * Loads a texture from the internal files, optionally with a texture filter preset.
 */
package com.dalrarel.mtx.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;

public abstract class UtilsAssets {
    /** Minifying and magnifying filter presets. */
    public enum Filter {
        Linear_Linear
    }

    /** Loads the texture at internalPath; a null filter keeps libGDX's default filtering. */
    public static Texture loadTexture(String internalPath, Filter filter) {
        Texture texture = new Texture(Gdx.files.internal(internalPath));
        if (filter == Filter.Linear_Linear)
            texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        return texture;
    }
}
