/*
 * Opens TLS sockets in two ways. The constructor uses the JVM's default factory and keeps that
 * socket's streams for read, write and close. createSocket wraps a fresh plain socket using a
 * factory from getSslSocketFactory. That factory loads the trust store that getTrustStore finds
 * and wraps the platform trust manager in TM, which ignores server certificate failures when CA
 * verification is off. The factory is cached and rebuilt when the verifyCA flag changes. read,
 * write and close report failures as return codes rather than exceptions.
 */
package peltanex.tbx.java;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

public class TBXSSLSocket
{
	/**
	 * Set only by the constructor; sockets returned by createSocket are not stored here, so read,
	 * write and close act on the constructor's socket.
	 */
	SSLSocket socket = null;
	InputStream in = null;
	OutputStream out = null;
	
	/**
	 * Cached between getSslSocketFactory calls; sslt records which verifyCA setting the cached
	 * factory was built with.
	 */
	private SSLContext sslc = null;
	private SSLSocketFactory sslf = null;
	private TrustManager sslt = null;
	private String trustStore = null;
	private String trustStoreType = null;
	private String trustStorePass = null;

    protected TBXSSLSocket(String host, int port) throws IOException
	{
        SSLSocketFactory sslf = (SSLSocketFactory) SSLSocketFactory.getDefault();
        socket = (SSLSocket) sslf.createSocket(host, port);
	    in		= socket.getInputStream();
	    out		= socket.getOutputStream();
	}
    
    
    /**
     * Takes the standard javax.net.ssl system properties first. Without a trust store path it
     * tries jssecacerts and then cacerts under java.home/lib/security, leaving the path null if
     * neither exists. Type and password fall back to the key store default type and a fixed
     * default password.
     */
    private void getTrustStore()
    {
    	String ps = File.separator;
    	String javahome = System.getProperty("java.home");
    	
    	trustStore = System.getProperty("javax.net.ssl.trustStore");
    	trustStoreType = System.getProperty("javax.net.ssl.trustStoreType");
    	trustStorePass = System.getProperty("javax.net.ssl.trustStorePassword");
    	
    	if (trustStore == null)
    	{
    		String tspath = javahome+ps+"lib"+ps+"security"+ps+"jssecacerts";
    		File ts = new File(tspath);
    		if (!ts.exists())
    		{
        		tspath = javahome+ps+"lib"+ps+"security"+ps+"cacerts";
        		ts = new File(tspath);
        		if (!ts.exists())
              			tspath = null;
        	}
    		trustStore = tspath;
    	}
		if (trustStoreType == null)
		{
			trustStoreType = KeyStore.getDefaultType();
		}
		if (trustStorePass == null)
			trustStorePass = "changeit";
    	
    }

    public SSLSocketFactory getSslSocketFactory(boolean verifyCA, boolean verifyDomain)
    {
        // Drops the cache unless the trust manager is a TM with the same vca. verifyDomain does
        // not affect caching, since host checks are applied per socket in createSocket.
        if (sslf != null && !(sslt instanceof TM && ((TM) sslt).vca == verifyCA))
        {
        	sslf = null;
        	sslc = null;
        	sslt = null;
        }
        if (sslf != null)
        	return sslf;
        
        if (sslc == null)
        {
        	// Every exception is caught here. If sslc stays null, the default factory is used at
        	// the end.
        	try
        	{
		       	String defAlg = TrustManagerFactory.getDefaultAlgorithm();
		       	
		       	getTrustStore();
		
				KeyStore ksTrust = KeyStore.getInstance(trustStoreType);
				// try-with-resources closes the stream; a null trustStore path makes
				// FileInputStream throw, which the catches below absorb.
				try (FileInputStream tsIn = new FileInputStream(trustStore))
				{
					ksTrust.load(tsIn,
							trustStorePass.toCharArray());
				}
				
				TrustManagerFactory tmf = TrustManagerFactory
						.getInstance(defAlg);

				tmf.init(ksTrust);

				TrustManager[] tms = tmf.getTrustManagers();

				
				// iterate over the returned trust managers
				
				X509ExtendedTrustManager def = null;
				// Scanning from the end picks the last X509ExtendedTrustManager in the array; if
				// there is none, sslt stays null.
				for (int ii = tms.length - 1; ii >= 0; ii--)
				{
					if (tms[ii] instanceof X509ExtendedTrustManager)
					{
						def = (X509ExtendedTrustManager) tms[ii];
						break;
					}
				}
				if (def != null)
				{
					sslt = new TM(def, verifyCA, verifyDomain);
				}
				
		       	sslc = SSLContext.getInstance("TLS");
		       	// Null key managers mean no client certificate is offered, and a null SecureRandom
		       	// selects the default source.
		       	sslc.init(null, new TrustManager[] { sslt }, null);
        	}
        	catch (NoSuchAlgorithmException|KeyManagementException ex)
        	{
        	}
        	catch (Exception ex)
        	{
        	}
        	catch (Throwable ex)
        	{
        	}
        }
        
        if (sslc != null)
        	sslf = sslc.getSocketFactory();
        else
        	sslf = (SSLSocketFactory) SSLSocketFactory.getDefault();
        
        return sslf;
    }
    

    public Socket createSocket(String host, int port, boolean verifySSL, boolean verifyHost) throws IOException
    {
        InetAddress ia = InetAddress.getByName(host);
     
        Socket socket = new Socket(ia, port);
        SSLSocket ssls = null;

        SSLSocketFactory sslsf = getSslSocketFactory(verifySSL, verifyHost);
       
        if (sslsf != null)
        {
        	try
        	{
        		// The true flag makes closing the TLS socket also close the plain socket; on
        		// failure the plain socket is closed here and the exception rethrown.
        		ssls = (SSLSocket) sslsf.createSocket(socket, host, port, true);
        	}
        	catch (SSLException ex)
        	{
        		System.out.println(ex.getClass());
        		socket.close();
        		throw ex;
        	}
        	catch (IOException ex)
        	{
        		System.out.println(ex.getClass());
        		socket.close();
        		throw ex;
        	}

        	// Setting the endpoint identification algorithm to HTTPS makes the handshake check the
        	// server name against its certificate.
        	if (verifyHost)
        	{
        		SSLParameters sslParams = new SSLParameters();
        		sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        		ssls.setSSLParameters(sslParams);
        	}
        }
        return ssls;
    }
    
    /**
     * Passes server checks to the platform manager but swallows CertificateException when vca is
     * false. Client checks accept any chain, and vdm is not stored.
     */
    private class TM extends X509ExtendedTrustManager
    {
    	private X509ExtendedTrustManager eTM = null;
    	private boolean vca = true;
    	
    	TM(X509ExtendedTrustManager etm, boolean vca, boolean vdm)
    	{
    		eTM = etm;
    		this.vca = vca;
    	}
    	
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
        {
    		try
    		{
    	    	eTM.checkServerTrusted(chain, authType);
    		}
    		catch(CertificateException ex)
    		{
    			if (vca)
    				throw ex;
    		}
        }

    	/**
    	 * While true, getAcceptedIssuers prints every accepted issuer to standard output.
    	 */
    	private boolean debug = true;

        @Override
        public X509Certificate[] getAcceptedIssuers()
        {
        	X509Certificate[] cts = eTM.getAcceptedIssuers();
        	if (debug)
        	{
        		System.out.println("AcceptedIssuers:");
        		for(X509Certificate ct : cts)
        		{
        			System.out.println(ct);
        		}
        		System.out.println("================");
        		return cts;
        	}
        	else
        		return cts;
        }

		@Override
		public void checkClientTrusted(X509Certificate[] chain,
				String authType, Socket socket) throws CertificateException
		{
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain,
				String authType, SSLEngine engine) throws CertificateException
		{
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain,
				String authType, Socket socket) throws CertificateException
		{
			try
			{
				eTM.checkServerTrusted(chain, authType, socket);
			}
			catch(CertificateException ex)
			{
				if (vca)
					throw ex;
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain,
				String authType, SSLEngine engine) throws CertificateException
		{
			try
			{
				eTM.checkServerTrusted(chain, authType, engine);
			}
			catch(CertificateException ex)
			{
				if (vca)
					throw ex;
			}
		}
    	
    }
    
    /**
     * Returns the byte count, or -1 both at end of stream and on IOException.
     */
    public int read(byte[] data, int length)
    {
        int nrRead = -1;
        try
		{
			nrRead	 = in.read(data, 0, length);
		} catch (IOException e)
		{
		}

        return nrRead;
    } // read
   

    /**
     * Returns 0 after a full write and 1 on IOException.
     */
    public int write(byte[] data, int length)
    {
        try
		{
        	out.write(data, 0, length);
		} catch (IOException ex)
		{
		    return 1;
		}

        return 0;
    } // write


    /**
     * Returns 0 on success and 1 if closing threw.
     */
    public int close()
    {
    	try {
    		socket.close();
    	} catch (IOException ex) {
    		return 1;
    	}
    	return 0;
    } // close

}
