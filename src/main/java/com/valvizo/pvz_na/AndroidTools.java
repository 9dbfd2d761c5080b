package com.valvizo.pvz_na;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AndroidTools {
  private static final String TAG = "AndroidTools";

  static Activity context = null;
  Properties        m_loadingInfo = null;
  InputStream       m_loadingInfoStream = null;
    
  public AndroidTools( Activity ctx ) {
    context = ctx;
  }

  public void writeloadedIndicate( boolean writeFirstTime ) throws FileNotFoundException
  {
        try {
           System.out.println("............... Writing Loading info ...............");       
           File baseFolder = new File(getExternalStorageDir());

           if ( !baseFolder.exists() ) {
             if( baseFolder.mkdir() )
             System.out.println("Kip:: Folder Created");
           }

           String fileName = getExternalStorageDir() + "/Expansion.indicate";
           File newFile = new File(fileName);
           if ( newFile.createNewFile() ){
              System.out.println("new file created :"+newFile.getName());
           }else{
              System.out.println(newFile.getName()+"..Exists");
           }

           m_loadingInfoStream = new FileInputStream(fileName);
           m_loadingInfo = new Properties();
           m_loadingInfo.load(m_loadingInfoStream);
           m_loadingInfoStream.close();

           FileOutputStream fous;
           
           if( writeFirstTime == false ){
             System.out.println("............... Copied = true ...............");               
             m_loadingInfo.setProperty("Copied", "true");
           } else {
             System.out.println("............... Copied = false ...............");               
             m_loadingInfo.setProperty("Copied", "false");
           }


           fous = new FileOutputStream(fileName);
           try {
             m_loadingInfo.store(fous, null);
             fous.flush();
           } finally {
             fous.close();
           }
           

           if( writeFirstTime == false ){
             m_loadingInfo.put("Copied","true");
           }else{
               System.out.println("............... put Values Copied = false ...............");               
               m_loadingInfo.put("Copied","false");
           }
           
         }catch ( IOException ioe ){
           ioe.printStackTrace();                   
         }
  } //end writeloadedIndicate;
    
  public String GetLoadinginfo( String sValue )
  {
          String fileName = getExternalStorageDir() + "/Expansion.indicate";
         
          try {
        	    File newFile = new File(fileName);

        	    File baseFolder = new File(getExternalStorageDir());

            if ( !baseFolder.exists() ) {
              if( baseFolder.mkdir() )
                    System.out.println("Kip:: Folder Created");
            }
            
                   if ( newFile.createNewFile() ){
                      System.out.println("new file created :"+newFile.getName());
                   }else{
                      System.out.println(newFile.getName()+"..Exists");
                   }
                   
              m_loadingInfoStream = new FileInputStream(fileName);
          } catch(FileNotFoundException e) {
                e.printStackTrace();
          } catch (IOException e) {
                e.printStackTrace();
          }

          m_loadingInfo = new Properties();

          try {
		   if (m_loadingInfoStream != null) {
		     m_loadingInfo.load(m_loadingInfoStream);
		     m_loadingInfoStream.close();
		   }
	    } catch (IOException e) {
		  e.printStackTrace();
	    }

          String sResult = ( m_loadingInfo == null ) ? null :  m_loadingInfo.getProperty( sValue );
          if( sResult == null ) {
            // Missing value in the file: fall back to an empty string
        	    sResult = "";
          }
          return sResult;
  }


  public String getInternalDataDir() {
		
    if ( context == null ) {
      return null;
    }
    String path = null;
		
    try {
      File intStorage = context.getFilesDir();
      path = intStorage.getAbsolutePath();
	  
      System.out.println("Tam............... getInternalDataDir path :: ............... " + path + " package name :"+ context.getPackageName());
		
    } 
    catch (Throwable t) {
      System.err.println("tam............... getInternalDataDir path :: Error ...............");
      t.printStackTrace();
    }
    return path;
  }
	
  public String getExternalStorageDir() {
    if ( context == null ) {
      return null;
    }
    String path = null;
		
    try {
      File extStorage = Environment.getExternalStorageDirectory();
      path = extStorage.getAbsolutePath() + "/Android/data/" + context.getPackageName();
      System.out.println("Kip............... getExternalStorageDir :: dir is ............... " + path);
		
    } 
    catch (Throwable t) {
      System.err.println("............... getExternalStorageDir :: Error ...............");
      t.printStackTrace();
    }
    return path;
  }
	
  public String getExternalObbDir() {
    if ( context == null ) {
      return null;
    }
    String path = null;
		
    try {
      File extStorage = Environment.getExternalStorageDirectory();
      path = extStorage.getAbsolutePath() + "/Android/obb/" + context.getPackageName();
    } 
    catch (Throwable t) {
      System.err.println("............... getExternalObbDir :: ");
      t.printStackTrace();
    }
    return path;
  }
	
};
