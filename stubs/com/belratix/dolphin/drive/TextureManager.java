// Stand-in for the game's renderer, which is not rebuilt here: it holds no textures to release.
package com.belratix.dolphin.drive;

public class TextureManager {

    public static final TextureManager instance = new TextureManager();

    public void releaseResource() {
    }
}
