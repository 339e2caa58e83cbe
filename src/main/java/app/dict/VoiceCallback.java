/*
 * Receives progress for an utterance identified by its key.
 */
package app.dict;

public interface VoiceCallback
{
  public abstract void onUtterance(String key, double progress);
}
