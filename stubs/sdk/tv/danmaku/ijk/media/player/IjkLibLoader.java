/*
 * Stand-in for the ijkplayer SDK (tv.danmaku.ijk.media.player), which no package registry serves.
 * It holds only the members that the app calls. The stand-in loads no native library, so this
 * loader type is only passed around (the app passes null).
 */
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
}
