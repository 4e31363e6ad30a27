// Stand-in for the game's engine, which is not rebuilt here: its current scene only keeps the
// minimum zoom ratio it is given.
package com.belratix.dolphin.drive;

public class DriveEngine {

    public static Scene currentScene = new Scene();

    public static class Scene {

        public float zoomMinRatio;

        public void setZoomMinByRatio(float ratio) {
            zoomMinRatio = ratio;
        }
    }
}
