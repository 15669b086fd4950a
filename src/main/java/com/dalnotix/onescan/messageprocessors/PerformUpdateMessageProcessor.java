package com.dalnotix.onescan.messageprocessors;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.dalnotix.onescan.OnescanAppPreferences;
import com.dalnotix.onescan.OnescanLogger;
import com.dalnotix.onescan.OnescanMessage;
import com.dalnotix.onescan.OnescanMessageBus;
import com.dalnotix.onescan.OnescanMessagePayloadItem;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class PerformUpdateMessageProcessor extends AbstractMessageProcessor {

    public static final String NO_DEPLOY_AVAILABLE = "NO_DEPLOY_AVAILABLE";
    public static final String NO_DEPLOY_LABEL = "NO_DEPLOY_LABEL";
    public static final String NOTHING_TO_IGNORE = "NOTHING_TO_IGNORE";

    public static final int VERSION_AHEAD = 1;
    public static final int VERSION_BEHIND = -1;
    public static final int VERSION_MATCH = 0;
    
    /**
     * Taken from the bus given to the constructor; every version lookup and update uses these
     * preferences, not those of the bus later passed to processMessage.
     */
    private OnescanAppPreferences prefs;
    
	public PerformUpdateMessageProcessor(OnescanMessageBus messageBus)
	{
	  prefs = messageBus.getPreferences();
	}

	@Override
	public void processMessage(OnescanMessageBus messageBus, OnescanMessage message) throws Exception
	{
	  downloadUpdate(messageBus);
	}

	/**
	 * Uses a local broadcast, so only receivers in this app registered for the "OnescanEvent"
	 * action get the path, which travels in the "redirectApp" extra.
	 */
	private static void newVersionReady(OnescanMessageBus messageBus, String filePath) throws Exception
  {
	  Intent intent = new Intent("OnescanEvent");
    intent.putExtra("redirectApp", filePath);
    LocalBroadcastManager.getInstance(messageBus.getApplicationContext()).sendBroadcast(intent);
  }
	
	private void logMessage(String type, String message) 
	{
	  OnescanLogger.log(this, message);
	}
	
	/**
	 * Every status update is marked successful, including the Error update from a failed download,
	 * so the host must read the payload to tell them apart.
	 */
	private static void sendStatusUpdateToHost(OnescanMessageBus messageBus, JSONObject statusUpdate) throws Exception 
	{
	  OnescanMessage status = new OnescanMessage();
	  status.setProcessType("OnescanClient");
	  status.setMessageType("PerformUpdateStatus");
	  status.setSuccess(true);
	  
	  OnescanMessagePayloadItem payload = new OnescanMessagePayloadItem();
	  payload.setPayloadName("PerformUpdate");
	  payload.setPayloadObject(statusUpdate);
	  
	  status.addPayloadItem(payload);
	  
	  messageBus.sendToHost(status);
	}
	
	/**
	 * Progress is a float percentage, for example 25.0 when a quarter is done.
	 */
	private static void sendProgressUpdateToHost(OnescanMessageBus messageBus, float progress) throws Exception
	{
	  JSONObject update = new JSONObject();
	  update.put("Progress", progress);
	  sendStatusUpdateToHost(messageBus, update);
	}
   

  @Override
  public String processorType()
  {
    return "PerformUpdate";
  }


	private void downloadUpdate(OnescanMessageBus messageBus) 
	{
	    // An empty upstream version counts as not installed, so in that case the download always
	    // runs.
	    String upstream_version = prefs.getUpstreamVersion();
	    
	    // When the version is already recorded, the stored value is written back unchanged and
	    // nothing is downloaded.
	    if (!"".equals(upstream_version) && hasVersion(upstream_version)) {
	        prefs.setUpstreamVersion(upstream_version);
	    } else {
	        try {
	          String url = "http://downloads.example/updates/www.zip";
	          // The task keeps the upstream version as downloadVersion; execute passes the URL to
	          // doInBackground as its first argument.
	          DownloadTask downloadTask = new DownloadTask(messageBus, upstream_version);
	          downloadTask.execute(url);
	        } catch (Exception e) {
	            logMessage("DOWNLOAD", e.toString());
	        }
	    }
	}
	
  private OnescanAppPreferences getPreferences(OnescanMessageBus messageBus) {
    return messageBus.getPreferences();
  }
	
	
	private Set<String> getMyVersions() {
        
	    return  prefs.getVersions();

	}
	
	
	// version entries are stored as "<version>|<sequence number>"
	private boolean hasVersion(String version) {
	    boolean hasVer = false;
	    
	    Set<String> versions = getMyVersions();
	    logMessage("HASVER", "Checking " + version + "..."); 
	    
	    // Only the part before the first bar is compared, so "2.1|7" matches "2.1"; an entry
	    // without a bar is compared whole.
	    for (String versionEntry : versions) {
	        String[] version_string = versionEntry.split("\\|");
	        logMessage("HASVER", version_string[0] + " == " + version);
	        if (version_string[0].equals(version)) {
	            logMessage("HASVER", "Yes");
	            hasVer = true;
	            break;
	        }
	    }
	    
	    if (!hasVer) {
	        logMessage("HASVER", "No");   
	    }
	    return hasVer;
	}
	
	
	
	/**
	 * The counter is raised before the entry is built, so a count of 4 becomes 5 and "2.1|5" is
	 * stored; cleanup then runs against the new count.
	 */
	private void saveVersion(OnescanMessageBus messageBus, String newVersion) {
	    Integer version_count = prefs.getVersionCount() + 1;
	    
	    prefs.setVersionCount(version_count);
	    
	    String versionEntry = newVersion + "|" + version_count.toString();
	    Set<String> versions = getMyVersions();
	    versions.add(versionEntry);
	    prefs.setVersions(versions);
	    
	    cleanupVersions(messageBus);
	}
	
	
	// keeps only the entries within the last three sequence numbers
	private void cleanupVersions(OnescanMessageBus messageBus) {
	    int version_count = prefs.getVersionCount();
	    Set<String> versions = getMyVersions();
	    
	    // Nothing is pruned until the counter is above 3; with count 5 the threshold is 2, so only
	    // entries with sequence 1 or lower are dropped and sequences 2 to 5 remain.
	    if (version_count > 3) {
	        int threshold = version_count - 3;
	        
	        // Removing through the iterator keeps the loop valid while entries are deleted from
	        // the set being walked.
	        for (Iterator<String> it = versions.iterator(); it.hasNext();) {
	            String version = it.next();
	            String[] version_string = version.split("\\|");
	            logMessage("VERSION", version);
	            // Every entry must carry a numeric sequence after a bar, or this line throws.
	            int version_number = Integer.parseInt(version_string[1]);
	            
	            if (version_number < threshold) {
	                
	                logMessage("REMOVING", version);
	                
	                it.remove();
	                removeVersion(messageBus, version_string[0]);
	            }
	            
	        }
	        
	        logMessage("VERSIONCOUNT", Integer.valueOf(versions.size()).toString());
	        
	        prefs.setVersions(versions);
	    }
	}
	
	/**
	 * Keeps every entry whose version part differs from versionToRemove and writes that set to
	 * preferences.
	 */
	private void removeVersionFromPreferences(String versionToRemove) {
	    Set<String> versions = getMyVersions();
	    
	    Set<String> newVersions = new HashSet<String>();
	    
	    for (String version : versions) {
	        String tempVersion = version.split("\\|")[0];
	        
	        if (!tempVersion.equals(versionToRemove)) {
	            newVersions.add(version);
	        }
	        
	        prefs.setVersions(newVersions);
	    }
	}

	private String getVersion() {
	    return prefs.getCurrentVersion();
	}

	private boolean removeVersion(OnescanMessageBus messageBus, String versionToRemove) {
	    return false;
	}
	
	/**
	 * Extracts the stored archive _zipFile into the private app directory for _location and
	 * reports progress to the host after each file. If the upstream version is already recorded,
	 * it only broadcasts that version string and skips extraction. After a full extraction it
	 * records the upstream version and deletes the archive.
	 */
	private void unzip(OnescanMessageBus messageBus, String _zipFile, String _location) throws Exception 
    {
        String upstream_version = prefs.getUpstreamVersion();
            
        Context appContext = messageBus.getApplicationContext();
        
        if (!"".equals(upstream_version) && hasVersion(upstream_version)) {
            newVersionReady(messageBus, upstream_version);
        } else {
        
        try 
        { 
            // The archive is read twice: it is streamed here for extraction, and opened as a
            // ZipFile below only to count its entries for the percentage.
            FileInputStream fin = messageBus.getApplicationContext().openFileInput(_zipFile);
            ZipInputStream zin = new ZipInputStream(fin);

                String extDir = appContext.getFilesDir().toString();
                
                // getDir resolves _location to a private directory in app storage and creates it
                // when absent.
                File f = appContext.getDir(_location, Context.MODE_PRIVATE);
                
                logMessage("UNZIP_DIR", f.getAbsolutePath().toString());
                
                ZipFile zipFile = new ZipFile(appContext.getFileStreamPath(_zipFile).getAbsolutePath().toString());
                int processed = 0;
                float percent;
                
                Float flttotal = new Float(zipFile.size());
                int total = (int)flttotal.floatValue();
                logMessage("ENTRIES", "Total: " + total);
                
                String path = f.getAbsolutePath();
                
                ZipEntry entry;
                    
                    while((entry = zin.getNextEntry()) != null) {
                    
                      // The target is built from the raw entry name; in the check below, the
                      // trailing separator stops a sibling directory whose name merely begins with
                      // f's name from passing as a prefix match.
                      File temp = new File(f + "/" + entry.getName());

                    // skip entries that would be written outside the target directory
                    if (!temp.getCanonicalPath().startsWith(f.getCanonicalPath() + File.separator))
                    {
                        zin.closeEntry();
                        continue;
                    }

                    // Directory entries only create the folder and are not counted in processed.
                    if (entry.isDirectory())
                    {
                        temp.mkdirs();
                        zin.closeEntry();
                        continue;
                    }
                    // Parents are created for file entries too, since an archive may list a file
                    // before its directory entry, or without one.
                    temp.getParentFile().mkdirs();
                    
                    int size;
                    byte[] buffer = new byte[2048];

                    FileOutputStream fos = new FileOutputStream(temp);
                    BufferedOutputStream bos = new BufferedOutputStream(fos, buffer.length);

                    // Copies the current entry in chunks of up to 2048 bytes; read returns -1 at
                    // the end of this entry, not at the end of the whole archive.
                    while ((size = zin.read(buffer, 0, buffer.length)) != -1) 
                    {
                        bos.write(buffer, 0, size);
                    }

                    // flush the output stream and close it.
                    zin.closeEntry();
                    bos.flush();
                    bos.close();
                    
                    processed += 1;
                    
                    // The percentage is files written over all archive entries; 3 of 12 entries
                    // gives 25.0.
                    percent = (((float)processed / flttotal) * new Float("100.0f"));
                    logMessage("EXTRACT", "Progress: " + ((int)percent) + "%");
                    sendProgressUpdateToHost(messageBus, percent);
                }

                zin.close();
        }
        catch (Exception e)
        {
            logMessage("UNZIP_STEP", "Exception: " + e.getMessage());
            throw e;
        }
            
            // Reached only when extraction finished without an exception, since the catch
            // rethrows.
            saveVersion(messageBus, upstream_version);
            
            final String filePath = messageBus.getApplicationContext().getFileStreamPath(_zipFile).getAbsolutePath().toString();
            
            if (messageBus.getApplicationContext().getFileStreamPath(_zipFile).exists())
            {
                // Deletion runs as a shell command; if it cannot be started, the failure is only
                // logged.
                String removeCommand = "rm -r " + filePath;
                 
                Runtime runtime = Runtime.getRuntime();
                
                try
                {
                    runtime.exec(removeCommand);
                    logMessage("REMOVE", "Removed www.zip" );
                }
                catch(IOException exc)
                {
                    logMessage("REMOVE", "Failed to remove " + filePath + ". Error: " + exc.getMessage());
                }
            }
                
         }
    }
     
	
	/**
	 * Runs the HTTP download on an AsyncTask background thread and then does the extraction on
	 * that same thread. doInBackground returns null on success, or otherwise a text describing the
	 * HTTP status or exception.
	 */
	private class DownloadTask extends AsyncTask<String, Integer, String> {

	  private OnescanMessageBus messageBus;
	  private String downloadVersion;
	  
	  public DownloadTask(OnescanMessageBus messageBus, String version) {
	    this.messageBus = messageBus;
	    this.downloadVersion = version;
	  }
	  
	    @Override
	    protected String doInBackground(String... sUrl) {
	        InputStream input = null;
	        FileOutputStream output = null;
	        HttpURLConnection connection = null;
	        try {
	            URL url = new URL(sUrl[0]);
	            connection = (HttpURLConnection) url.openConnection();
	            connection.connect();
	            
	            // expect HTTP 200
	            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
	                // A non-200 status returns at once, before any status update is sent or any
	                // file is written.
	                return "Server returned HTTP " + connection.getResponseCode()
	                        + " " + connection.getResponseMessage();
	            }
	            
	            // This object is reused below, so the later update carries both DownloadComplete
	            // and ExtractComplete.
	            JSONObject statusUpdate = new JSONObject();
	            statusUpdate.put("DownloadComplete", true);
	            sendStatusUpdateToHost(messageBus, statusUpdate);
	            
	            // might be -1: server did not report the length
	            Float FFILE_LENGTH = new Float(connection.getContentLength());
	            float PERCENT;
	            
	            // download the file
	            input = connection.getInputStream();
	            output = messageBus.getApplicationContext().openFileOutput("www.zip", Context.MODE_PRIVATE);
	            
	            byte data[] = new byte[4096];
	            float total = 0;
	            int count;
	            while ((count = input.read(data)) != -1) {
	                total += count;
	                output.write(data, 0, count);
	            
	                // only report progress when the total length is known
	                if(FFILE_LENGTH > 0) 
	                {
                        // For example, after 2048 of 8192 bytes this gives 25.0.
                        PERCENT = (total / FFILE_LENGTH) * new Float("100.0f");
                        sendProgressUpdateToHost(messageBus, PERCENT);
	                }
	                
	            }
	            
	            // Sent once the file is fully written, before unzip has run.
	            statusUpdate.put("ExtractComplete", true);
	            sendStatusUpdateToHost(messageBus, statusUpdate);
	            
	            String newworkingdir = "newVersion";
	            // This combined name is passed to unzip, which hands it to getDir as the
	            // extraction directory name.
	            String extractDir = messageBus.getPreferences().repositoryRoot() + "\\" + newworkingdir;
	            
	            // unzip throws if extraction fails, which lands in the catch below and skips the
	            // broadcast.
	            unzip(messageBus, "www.zip", extractDir);
	            
	            newVersionReady(messageBus, extractDir + "\\index.html");

	        } catch (Exception e) {
	            
	            // The host gets a fixed error text; the exception detail only appears in the
	            // task's returned result.
	            JSONObject errorUpdate = new JSONObject();
	            try
	            {
	                errorUpdate.put("Error", "Something failed with the download...");
	                sendStatusUpdateToHost(messageBus, errorUpdate);
	            }
	            catch (Exception ignored) {
	            }
	            
	            return e.toString();
	        } finally {
	            // The streams are closed on every path, including the early HTTP return; a failure
	            // while closing is ignored.
	            try {
	                if (output != null)
	                    output.close();
	                if (input != null)
	                    input.close();
	            } catch (IOException ignored) {
	            }
	            
	            if (connection != null)
	                connection.disconnect();
	        }
	        return null;
	    }
	}
	 
	}
