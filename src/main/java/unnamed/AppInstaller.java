/*
 * Exposes an installable application package to scripts, with a manifest loaded at construction
 * deciding whether the package is present and in which slot. invoke dispatches the script methods
 * listed by getMethodNames by their position. Install, update check and update each start a copy
 * through copyFile with this object as the progress listener. The copy's onComplete or onError
 * lands in handleCompletion, which picks the finishing step from the flag bits that the starting
 * method set. The fields state and flags are shared by every step and decide which methods may
 * start. Script events carry a leading code: 0 or 1 for progress, 2 after a cancel, 3 on success
 * and 4 on failure.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;
import java.util.NoSuchElementException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.xml.sax.SAXException;

public final class AppInstaller 
  extends EventSource implements ProgressListener {
  /**
   * Operation state: 0 before install or after a failed reset, 1 while a fresh install downloads,
   * 2 when a manifest is in place and nothing runs, 3 once an uninstall is queued, 4 while an
   * update package downloads, 5 while the update manifest downloads.
   */
  private int state = 0;
  private PackageManifest descriptor;
  /**
   * Update manifest read by completeUpdateCheck; its document supplies the download URL for an
   * update and replaces descriptor once that update is extracted.
   */
  private XmlLoader pendingInfo;
  /**
   * Install slot: 0 and 1 are the only slots install and uninstall accept, 2 is the slot
   * resetToDefault falls back to, and 3 means none.
   */
  private int location = 3;
  /**
   * Bit 0x1 is what isValid reports; 0x2 marks a fresh install, 0x4 an update check, 0x8 an update
   * manifest download, 0x10 an update package install and 0x20 a cancel request. Starting methods
   * require every bit but 0x1 to be clear, so only one operation runs at a time.
   */
  private volatile int flags;
  private CachedLoader copier;
  /**
   * Destination file and stream of the copy in progress; closeStreams closes and clears both,
   * together with copier.
   */
  private FileConnection connection = null;
  private OutputStream outputStream = null;
  
  /**
   * Builds from a script object describing the package; unlike the name-based constructor, it does
   * not fail when load leaves bit 0x1 clear.
   */
  public AppInstaller(Context context, ArgList args) 
    throws IllegalArgumentException {
    super(context);
    Object first;
    if (((first = args.get(0)) == null) || 
      (!(first instanceof ScriptObject))) {
      throw new IllegalArgumentException(
        "Application.create: first arg is not a script object");
    }
    load((ScriptObject) first, null);
  }
  
  public AppInstaller(Context context, String name) 
    throws IllegalArgumentException, NoSuchElementException, Exception {
    super(context);
    if (Url.getProtocolEnum(name) == 7) {
      load((ScriptObject) null, 
        Url.valueOf(name).getUrl());
    } else {
      load((ScriptObject) null, name);
    }
    // load swallows its exceptions, so a missing or unreadable manifest shows up only as bit 0x1
    // staying clear, which is reported here as NoSuchElementException.
    if ((flags & 0x1) == 0) {
      throw new NoSuchElementException(
        new StringBuffer()
        .append(getClass().getName())
        .append(".Application: not installed at: ")
        .append(name)
        .toString());
    }
  }
  
  public final String getName() {
    return null;
  }
  
  public final void onComplete() {
    handleCompletion(true);
  }
  
  /**
   * Properties are published only for a valid package, since updateProperties reads descriptor.
   */
  public final void registerConstants(Context context) {
    super.registerConstants(context);
    if ((flags & 1) != 0) {
      context.put("type", PimItemType.getTypeInteger(0));
      updateProperties();
    }
  }
  
  public final String[] getMethodNames() {
    String[] names;
    return names = new String[] {
      "install", "uninstall", "update", 
      "getUpdateAvailability", "cancel", 
      "launch", "stop", "getSize", "getState", 
      "isValid", "addListener", "removeListener"
    };
  }
  
  /**
   * Indices follow the order of getMethodNames, so index 6 (stop) always answers false. Unknown
   * indices and the two listener calls return UNDEFINED.
   */
  public final Object invoke(int index, ArgList args) {
    switch (index) {
    case 6: 
      return Boolean.FALSE;
    case 1: 
      return startUninstall();
    case 2: 
      // update and getUpdateAvailability both begin by fetching the update manifest; the bit
      // passed (8 or 4) decides in handleCompletion whether an install follows.
      return downloadUpdateManifest(8);
    case 3: 
      return downloadUpdateManifest(4);
    case 0: 
      return installFromArgs(args);
    case 4: 
      return cancel();
    case 5: 
      return launch();
    case 7: 
      return getTotalSize();
    case 8: 
      return new Integer(state);
    case 9: 
      if ((flags & 0x1) != 0) {
        return Boolean.TRUE;
      }
      return Boolean.FALSE;
    case 10: 
      addHandler(args);
      break;
    case 11: 
      removeHandler(args);
      break;
    }
    return ScriptRuntime.UNDEFINED;
  }
  
  public final void onError(Throwable e) {
    handleCompletion(false);
  }
  
  /**
   * Throwing here is how a cancel stops the running copy: the bit set by cancel is seen at the
   * next progress report. Progress is posted to PlaybackSession.config rather than fired directly,
   * only while an operation bit is set and the total is known, and both values are cast to int for
   * the script.
   */
  public final void onProgress(final long done, final long total)
    throws IOException {
    if ((flags & 0x20) != 0) {
      throw new IOException("Cancelled via Application.cancel()");
    }
    if (total > 0L) {
      if ((flags & 0x1E) != 0) {
        // The event name is read now, while the flags still show which operation runs.
        final String eventName = getEventName();
        PlaybackSession.config.post(new Runnable() {
          private final long doneValue;
          private final long totalValue;
          private final String event;
          private final AppInstaller owner;
          
          {
            owner = AppInstaller.this;
            doneValue = done;
            totalValue = total;
            event = eventName;
          }
          
          public final void run() {
            Object[] args = 
              {
              new Integer(0), 
              new Integer((int) doneValue), 
              new Integer((int) totalValue)
            };
            owner.fireEvent(event, args);
          }
        });
      }
    }
  }
  
  /**
   * Only marks the request; the copy or extraction aborts at its next progress check, and
   * handleCompletion then routes to restoreState. Returns false when nothing runs or a cancel is
   * already pending.
   */
  private Object cancel() {
    if (((flags & 0x1E) != 0) && ((flags & 0x20) == 0)) {
      flags |= 32;
      return Boolean.TRUE;
    }
    return Boolean.FALSE;
  }
  
  /**
   * Close failures are ignored and the references are cleared regardless, so a second call finds
   * nulls and does nothing.
   */
  private void closeStreams() {
    if (outputStream != null) {
      try {
        outputStream.close();
      } catch (IOException e) {
      } finally {
        outputStream = null;
      }
    }
    if (connection != null) {
      try {
        connection.close();
      } catch (IOException e) {
      } finally {
        connection = null;
      }
    }
    copier = null;
  }
  
  /**
   * Runs after the update manifest download. If the installed manifest is not older than the new
   * one, it reports 3 without installing; otherwise it starts the update package download with bit
   * 0x10, mapping slot 2 to slot 0 because install accepts only 0 and 1. Any exception, including
   * one from a null pendingInfo, becomes a failure that returns state to 2 and reports 4.
   */
  private void finishUpdate(boolean success) {
    try {
      // 0x8 is cleared first, so when the update package later completes, handleCompletion sees
      // only 0x10 and routes to completeInstall.
      flags &= 0xFFFFFFF7;
      if (success) {
        if (!descriptor.isOlderThan(pendingInfo.document)) {
          Object[] args;
          (args = new Object[1])[0] = new Integer(3);
          fireEvent("onUpdate", args);
        } else if (location == 2) {
          install(0, 16);
        } else {
          install(location, 16);
        }
      }
    } catch (Exception e) {
      success = false;
    } finally {
      if (!success) {
        state = 2;
        Object[] args;
        (args = new Object[1])[0] = new Integer(4);
        fireEvent("onUpdate", args);
      }
    }
  }
  
  private void copyFile(String destination, String source)
    throws IOException {
    copier = Engine.openSource(source, null, null, 0);
    int lastIndexOf;
    if ((lastIndexOf = destination.lastIndexOf('/')) < 0) {
      throw new IOException(
        new StringBuffer()
        .append(getClass().getName())
        .append(".copyFile: invalid destination URL: ")
        .append(destination)
        .toString());
    }
    try {
      // A failure to create the parent is ignored; the copy goes on and fails only if openNewFile
      // does.
      FileUtil.createFile(destination.substring(0, lastIndexOf + 1));
    } catch (IOException e) {
    }
    try {
      connection = FileUtil.openNewFile(destination);
      outputStream = connection.openOutputStream();
      copier.loadInto(outputStream, this);
    } catch (IOException e) {
      closeStreams();
      throw e;
    } catch (SecurityException e) {
      closeStreams();
      throw e;
    }
  }
  
  /**
   * Progress and results of both a fresh install and an update install go out under one of these
   * names, chosen by bit 0x2.
   */
  private String getEventName() {
    if ((flags & 0x2) != 0) {
      return "onInstall";
    }
    return "onUpdate";
  }
  
  /**
   * Sums the positive sizes the manifest gives for indices 2, 1 and 0, skipping any that throw;
   * the decrement sits in finally so that continue still advances the loop. The result is zero
   * unless the package is installed and valid.
   */
  private Object getTotalSize() {
    if ((state == 2) && ((flags & 0x1) != 0)) {
      long total = 0L;
      int[] indices;
      int index = 
        (indices = new int[] { 0, 1, 2 }).length - 
        1;
      while (index >= 0) {
        try {
          try {
            long size;
            if ((size = descriptor.getSize(indices[index])) > 0L) {
              total += size;
            }
          } catch (Exception e) {
            continue;
          }
        } finally {
          index--;
        }
      }
      return new Integer((int) total);
    }
    return IntConstants.ZERO;
  }
  
  /**
   * Fetches the manifest at descriptor.updateUrl into the slot's backup path, only for an idle
   * installed package. If the copy cannot start, state and the bit are restored and false is
   * returned.
   */
  private Object downloadUpdateManifest(int flag) {
    if ((state == 2) && 
      ((flags & 0xFFFFFFFE) == 0)) {
      flags |= flag;
      try {
        state = 5;
        copyFile(descriptor.getManifestBackupPath(location), 
          descriptor.updateUrl);
        return Boolean.TRUE;
      } catch (Exception e) {
        state = 2;
        // flag ^ 0xFFFFFFFF equals ~flag, so only this operation's bit is cleared.
        flags &= (flag ^ 0xFFFFFFFF);
      }
    }
    return Boolean.FALSE;
  }
  
  /**
   * Script install runs only from state 0 with nothing running. Argument 0 is the slot, so any
   * value but 0 or 1 makes install throw and this return false.
   */
  private Object installFromArgs(ArgList args) {
    if ((state == 0) && 
      ((flags & 0xFFFFFFFE) == 0)) {
      try {
        install(
          ScriptRuntime.toNumberInt(
          args.get(0)), 2);
        return Boolean.TRUE;
      } catch (Exception e) {
      }
    }
    return Boolean.FALSE;
  }
  
  /**
   * Takes the download URL from descriptor when bit 0x2 is set and from pendingInfo otherwise,
   * then downloads the package to the slot's install path. On any failure, state, slot and the bit
   * are put back before rethrowing, so the object looks as it did before the call.
   */
  private void install(int location, int flag)
    throws Exception {
    int previousState = state;
    int previousLocation = this.location;
    try {
      if (!isValidLocation(location)) {
        throw new Exception(
          new StringBuffer()
          .append(getClass().getName())
          .append(".install: invalid location: ")
          .append(location)
          .toString());
      }
      flags |= flag;
      this.location = location;
      String url;
      if ((flags & 0x2) != 0) {
        state = 1;
        url = descriptor.downloadUrl;
      } else {
        state = 4;
        url = pendingInfo.document.downloadUrl;
      }
      copyFile(descriptor.getInstallPath(this.location), url);
    } catch (Exception e) {
      state = previousState;
      this.location = previousLocation;
      flags &= (flag ^ 0xFFFFFFFF);
      throw e;
    }
  }
  
  /**
   * Opens the slot's launch command through the player's launcher only when its lowercased
   * extension equals .mbs, .mbf or .swf; any other extension, or any exception, gives false.
   */
  private Object launch() {
    if ((state == 2) && 
      ((flags & 0xFFFFFFFE) == 0)) {
      try {
        String path;
        String extension;
        int matched;
        if ((matched = 
          (!(extension = 
          Url
          .getFileExt(
          path = 
          descriptor.getLaunchCommand(location))
          .toLowerCase()).equals(".mbs")) && 
          (!extension.equals(".mbf")) && 
          (!extension.equals(".swf")) ? 0 : 1) != 0) {
          Engine.player().getLauncher().openUrl(path);
          return Boolean.TRUE;
        }
      } catch (Exception e) {
      }
    }
    return Boolean.FALSE;
  }
  
  private static boolean isValidLocation(int location) {
    if ((location != 0) && (location != 1)) {
      return false;
    }
    return true;
  }
  
  /**
   * Falls back to the manifest in slot 2. If it loads, the package counts as installed there with
   * state 2; if it throws, state becomes 0 and the slot 3.
   */
  private void resetToDefault() {
    try {
      descriptor = 
        PackageManifest.load(descriptor.getManifestPath(2));
      state = 2;
      location = 2;
    } catch (Exception e) {
      state = 0;
      location = 3;
    }
  }
  
  /**
   * Called when a copy ends. A pending cancel takes precedence, then an install (0x2 or 0x10),
   * then an update check (0x4), then an update manifest (0x8). For 0x8 the manifest is parsed only
   * on success, and finishUpdate then either starts the package install or reports the failure.
   */
  private void handleCompletion(boolean success) {
    // Closing first releases the downloaded file before completeInstall opens it for extraction.
    closeStreams();
    if ((flags & 0x20) != 0) {
      restoreState();
    } else if ((flags & 0x12) != 0) {
      completeInstall(success);
    } else if ((flags & 0x4) != 0) {
      completeUpdateCheck(success);
    } else if ((flags & 0x8) != 0) {
      if (success) {
        completeUpdateCheck(success);
      }
      finishUpdate(success);
    }
  }
  
  /**
   * Undoes the cancelled operation: a fresh install is removed silently, an update check just
   * returns to state 2, and an update deletes both downloaded files while the installed version
   * stays. Setting flags to 1 clears every operation bit and the cancel request at once, and code
   * 2 is then reported under the operation's event name.
   */
  private void restoreState() {
    String eventName = null;
    if ((flags & 0x2) != 0) {
      uninstall(true);
      eventName = "onInstall";
    } else if ((flags & 0x4) != 0) {
      state = 2;
      eventName = "onGetUpdateAvailability";
    } else if ((flags & 0x18) != 0) {
      try {
        FileUtil.deleteFile(descriptor.getManifestBackupPath(location));
      } catch (Exception e) {
      }
      try {
        FileUtil.deleteFile(descriptor.getInstallPath(location));
      } catch (Exception e) {
      }
      state = 2;
      eventName = "onUpdate";
    }
    flags = 1;
    if (eventName != null) {
      Object[] args;
      (args = new Object[1])[0] = new Integer(2);
      fireEvent(eventName, args);
    }
  }
  
  /**
   * Extracts the downloaded package into the slot's directory; for an update (0x10) it first
   * adopts the new manifest, then saves the manifest at the slot's path. If any step throws, the
   * slot is uninstalled silently. The finally block always deletes the package file and fires 3 on
   * success or 4 otherwise. The event name is taken before 0x2 and 0x10 are cleared, because
   * getEventName reads 0x2.
   */
  private void completeInstall(boolean success) {
    Object[] args = new Object[1];
    try {
      if (success) {
        extractArchive(descriptor.getInstallPath(location));
        if ((flags & 0x10) != 0) {
          descriptor = pendingInfo.document;
          pendingInfo = null;
        }
        descriptor.save(descriptor.getManifestPath(location));
        state = 2;
        args[0] = new Integer(3);
      }
    } catch (Exception e) {
      uninstall(true);
    } finally {
      // After an extraction failure, success is still true, so state ends at 0 unless the
      // uninstall's reset found a slot-2 manifest.
      if (state != 2) {
        // an update whose package did not come keeps the version installed
        state = !success && (flags & 0x10) != 0 ? 2 : 0;
      }
      try {
        FileUtil.deleteFile(descriptor.getInstallPath(location));
      } catch (Exception e) {
      }
      String eventName = getEventName();
      // 0xFFFFFFED equals ~0x12, so only the two install bits are cleared.
      flags &= 0xFFFFFFED;
      updateProperties();
      if (args[0] == null) {
        args[0] = new Integer(4);
      }
      fireEvent(eventName, args);
    }
  }
  
  /**
   * Parses the downloaded manifest into pendingInfo. It reports 3 with version 0 when the manifest
   * is missing, invalid or not newer, 3 with its version number and string when it is newer, and 4
   * when parsing throws. The downloaded file is deleted in every case and state returns to 2,
   * while pendingInfo stays for finishUpdate.
   */
  private void completeUpdateCheck(boolean success) {
    Object[] args = null;
    try {
      if (success) {
        pendingInfo = XmlLoader.load(descriptor
          .getManifestBackupPath(location));
        if ((pendingInfo == null) || 
          (!pendingInfo.isValid()) || 
          (!descriptor
          .isOlderThan(pendingInfo.document))) {
          (args = new Object[2])[0] = new Integer(3);
          args[1] = new Integer(0);
        } else {
          (args = new Object[3])[0] = new Integer(3);
          args[1] = new Integer(pendingInfo.version);
          args[2] = pendingInfo.document.getVersionString();
        }
      }
    } catch (Exception e) {
    } finally {
      try {
        FileUtil.deleteFile(descriptor.getManifestBackupPath(location));
      } catch (Exception e) {
      }
      flags &= 0xFFFFFFFB;
      state = 2;
      if (args == null) {
        (args = new Object[1])[0] = new Integer(4);
      }
      fireEvent("onGetUpdateAvailability", args);
    }
  }
  
  /**
   * Deletes the slot's download directory tree if present and returns true unless something threw;
   * uninstall ignores the result.
   */
  private boolean deleteLocation() {
    try {
      String path;
      if (FileUtil.fileExists(path = 
        descriptor.getDownloadDir(location))) {
        FileUtil.deleteTree(path);
      }
      return true;
    } catch (Exception e) {}
    return false;
  }
  
  /**
   * Requires an idle installed package in slot 0 or 1, so a slot-2 fallback cannot be uninstalled.
   * The work is posted to PlaybackSession.config, and this returns true at once with state 3.
   */
  private Object startUninstall() {
    if ((state == 2) && 
      ((flags & 0xFFFFFFFE) == 0) && 
      (isValidLocation(location))) {
      state = 3;
      PlaybackSession.config.post(new Runnable() {
        private final AppInstaller owner;
        
        {
          owner = AppInstaller.this;
        }
        
        public final void run() {
          AppInstaller.runUninstall(owner, false);
        }
      });
      return Boolean.TRUE;
    }
    return Boolean.FALSE;
  }
  
  /**
   * With background true nothing is reported, as when an install is undone. Otherwise a
   * full-progress event (1, 100, 100) comes first, and the result is 3 only when resetToDefault
   * left state 0, or 4 when a slot-2 manifest made the package installed again.
   */
  private void uninstall(boolean background) {
    if (!background) {
      fireEvent("onUninstall", new Object[] { new Integer(1), 
        new Integer(100), new Integer(100) });
    }
    deleteLocation();
    resetToDefault();
    updateProperties();
    if (!background) {
      Object[] args;
      (args = new Object[1])[0] = new Integer(state == 0 ? 3
        : 4);
      fireEvent("onUninstall", args);
    }
  }
  
  /**
   * Reads the tar archive twice: the first pass only counts entries so that each event can carry
   * done and total, and the second writes every entry below the slot's download directory. For 5
   * entries the events are (1, 1, 5) through (1, 5, 5). An absolute name, a name with a ..
   * segment, or a cancel seen by the listener during readNextFile aborts with IOException.
   */
  private void extractArchive(String archivePath)
    throws Exception {
    FileConnection archiveConnection = null;
    FileConnection fileConnection = null;
    TarInputStream tar = null;
    OutputStream out = null;
    int fileCount = 0;
    int entryCount = 0;
    try {
      // Mode 1 is Connector.READ.
      archiveConnection = (FileConnection) Connector.open(
        archivePath, 1);
      tar = new TarInputStream(
        archiveConnection.openInputStream());
      while (tar.readNextEntry() != null) {
        entryCount++;
      }
      tar.close();
      String root = descriptor.getDownloadDir(location);
      try {
        FileUtil.createFile(root);
      } catch (IOException e) {
      }
      Object[] args = { new Integer(1), null, 
        new Integer(entryCount) };
      String eventName = getEventName();
      // Opens a new stream from the same connection, since the counting pass consumed and closed
      // the first one.
      TextValue entry = (tar = new TarInputStream(
        archiveConnection.openInputStream()))
        .readNextEntry();
      // Callbacks during readNextFile only check for a cancel; the loop fires the per-file
      // progress instead.
      ProgressListener listener = new ProgressListener() {
        private final AppInstaller owner;
        
        {
          owner = AppInstaller.this;
        }
        
        public final void onComplete() {}
        
        public final void onError(Throwable e) {}
        
        public final void onProgress(long done, long total)
          throws IOException {
          if ((AppInstaller.getFlags(owner) & 0x20) != 0) {
            throw new IOException(
              "Cancelled via Application.cancel()");
          }
        }
      };
      for (; entry != null; entry = tar.readNextEntry()) {
        String entryName = String.valueOf(entry.value);
        if (!isWithinRoot(entryName)) {
          throw new IOException(
            new StringBuffer()
            .append(getClass().getName())
            .append(".extractArchive: invalid entry name: ")
            .append(entryName)
            .toString());
        }
        out = (fileConnection = FileUtil.openNewFile(
          new StringBuffer().append(root)
          .append(entryName)
          .toString()))
          .openOutputStream();
        tar.readNextFile(out, listener);
        // Nulling in both paths keeps the outer finally from closing a stream that is already
        // closed.
        try {
          try {
            out.close();
            out = null;
          } catch (IOException e) {
            out = null;
          }
        } finally {
          out = null;
        }
        try {
          try {
            fileConnection.close();
            fileConnection = null;
          } catch (IOException e) {
            fileConnection = null;
          }
        } finally {
          fileConnection = null;
        }
        args[1] = new Integer(++fileCount);
        fireEvent(eventName, args);
      }
    } finally {
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
        }
      }
      if (fileConnection != null) {
        try {
          fileConnection.close();
        } catch (IOException e) {
        }
      }
      if (tar != null) {
        try {
          tar.close();
        } catch (IOException e) {
        }
      }
      if (archiveConnection != null) {
        try {
          archiveConnection.close();
        } catch (IOException e) {
        }
      }
    }
  }
  
  /**
   * Rejects names starting with / or \ and any segment, split on either separator, that is exactly
   * ..; letting i reach length checks the last segment too. For example, a/../b and a\.. fail,
   * while a/..b and ..x/c pass.
   */
  private static boolean isWithinRoot(String name) {
    if (name.startsWith("/") || name.startsWith("\\")) {
      return false;
    }
    int length = name.length();
    int start = 0;
    for (int i = 0; i <= length; i++) {
      if ((i == length) || (name.charAt(i) == '/') || 
        (name.charAt(i) == '\\')) {
        if (name.substring(start, i).equals("..")) {
          return false;
        }
        start = i + 1;
      }
    }
    return true;
  }
  
  /**
   * Publishes the manifest fields on the script context. An installed package also gets its slot
   * and a url built from the slot and vendorId/appId/. With nothing installed, the slot becomes 3
   * and url is removed; other states leave both as they were.
   */
  private void updateProperties() {
    context.put("vendorId", descriptor.vendorId);
    context.put("applicationId", descriptor.appId);
    context.put("version", 
      descriptor.getVersionString());
    context.put("installSize", new Integer(
      descriptor.installSize));
    if (descriptor.extra != null) {
      context.put("extra", descriptor.extra);
    }
    if (state == 2) {
      context.put("location", new Integer(location));
      context.put("url", new UrlBuilder(location, 0, 
        new StringBuffer().append(descriptor.vendorId)
        .append('/')
        .append(descriptor.appId)
        .append('/')
        .toString()).url);
    } else if (state == 0) {
      context.put("location", new Integer(3));
      context.deleteProperty("url");
    }
  }
  
  /**
   * Fills descriptor from a manifest path or from a script description. A complete script
   * description with an install location other than 3 is replaced by the manifest saved there, and
   * a parse failure clears name so the package is not treated as installed. State 2 is set only
   * when name equals the manifest path of slot 0, 1 or 2, and that slot is kept. Every exception
   * is swallowed, leaving flags untouched.
   */
  private void load(ScriptObject script, String name) {
    try {
      if (script == null) {
        descriptor = PackageManifest.load(name);
      } else {
        descriptor = PackageManifest.fromScript(script);
        if ((descriptor != null) && 
          (descriptor.isComplete())) {
          location = descriptor.getInstallLocation();
          if (location != 3) {
            name = descriptor.getManifestPath(location);
            try {
              descriptor = PackageManifest.load(name);
            } catch (SAXException e) {
              name = null;
            }
          }
        }
      }
      if ((name != null) && (descriptor != null) && 
        (descriptor.isComplete())) {
        int[] indices;
        int i = 0;
        for (indices = new int[] { 0, 1, 2 }; i < indices.length; 
            i++) {
          try {
            if (name.equals(descriptor
              .getManifestPath(indices[i]))) {
              state = 2;
              location = indices[i];
              break;
            }
          } catch (Exception e) {
          }
        }
      }
      flags = 
        BitUtil.setBit(flags, 1, 
        (state == 2) || 
        ((descriptor != null) && (descriptor.isComplete())));
    } catch (Exception e) {
    }
  }
  
  /**
   * Called from the Runnable that startUninstall posts, with false so that events are fired.
   */
  public static void runUninstall(AppInstaller installer, boolean value) {
    installer.uninstall(value);
  }
  
  /**
   * Read by extractArchive's listener to see a cancel request.
   */
  public static int getFlags(AppInstaller installer) {
    return installer.flags;
  }
}
