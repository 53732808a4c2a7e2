package unnamed;

public abstract class VideoSink {

  public abstract void setFrame(Rect rect);

  public abstract boolean isReady();

  public abstract void pause();

  public abstract void setState(int type);

  public abstract boolean setAudio(boolean typ);

  public abstract boolean setMute(boolean type);

  public abstract void setFrameFlags(Rect rect, boolean j, boolean k);

  public abstract void setFrames(Rect[] aRect, int rectCount);

  public abstract boolean isPlaying();

  public abstract void attachSink(VideoSink sink);

  public abstract void seekTo(long msec);

  public abstract void stop();

  public abstract Rect getFrame();

  public abstract void releaseFrame(Rect rect);

  public abstract void setLooping(boolean looping);

  public abstract Task getTimer();

  public abstract int getWidth();

  public abstract int getHeight();
}
