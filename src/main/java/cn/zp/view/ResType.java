package cn.zp.view;

/**
 * Kind of resource a ResInject field binds, which picks how its id is loaded.
 */
public enum ResType {
    Animation, Color, Dimension, Drawable, String, StringArray
}
