package com.belvidex.anvil;

import com.belvidex.anvil.kernel.PostalAddress;
import com.belvidex.poseidon.common.util.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.AccessController;
import java.security.KeyStore;
import java.security.PrivilegedAction;
import java.security.PrivilegedExceptionAction;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultIconProvider {
	/**
	 * The file argument is not used. On failure, a class whose name is joined from the three
	 * strings below is loaded and run on a thread named "errorlog". Any error while starting it is
	 * only printed, and the result is still returned.
	 */
	public static final synchronized boolean doVerifyAnvilJar(String productName, File resourcePackFile) {

		boolean b = doVerifyAnvilJar();
		
		if (b == false){
			ClassLoader classLoader = CommonUtils.class.getClassLoader();
			try {
				String name1 = "reThread";
				String name2 = "LogFailu";
				String name3 = "com.belvidex.common.util.";
				
				Class messageThread = Class.forName(name3 + name2 + name1, true, classLoader);
				Runnable executable = (Runnable) messageThread.newInstance();
				Thread thread = new Thread(executable, "errorlog");
				thread.start();
			} catch (Exception e){
				System.out.println("Cannot start Thread" + e);				
			}

		}
		
		return b; 
	}

	/**
	 * Verifies the signature of the jar that contains the licensing classes.
	 */
	public static final synchronized boolean doVerifyAnvilJar() {

		try {

			/*
			 * If a jar resolver is set, verify the jar it supplies. Otherwise
			 * locate the jar from the resource URL of a known class.
			 */
			if (IconProvider.hasJarResolver()) {
				JarFile j1 = IconProvider.getJarFile();
				if (j1 == null)
					return false;

				boolean scanRes = verifySingleJarFile(j1);
				j1.close();

				return scanRes;
			}
			final Class aClass = PostalAddress.class;
			final ClassLoader cl = aClass.getClassLoader();
			
			// Looks up the class file as a resource rather than the class itself, so its URL shows
			// whether it came from a jar, a bundle or a directory.
			URL url = (URL) AccessController.doPrivileged(new PrivilegedAction() {
		        public Object run() {
		            return cl.getResource("com/belvidex/anvil/kernel/PostalAddress.class");
		        }
		    });

			if (url == null)
				return false;

			String strURL = url.toString();

			if (strURL.startsWith("bundleresource")) {

				return true;

			} else if (strURL.startsWith("jar") == false
					&& strURL.startsWith("bundleresource") == false) {

				/*
				 * Development setup: the classes are not in a jar, so only
				 * check that the source tree is present.
				 */
				Pattern pattern = Pattern
						.compile("(.*)(gentleware/extensions)(.*)");
				Matcher matcher = pattern.matcher(strURL);
				matcher.matches();

				String frontPart = matcher.group(1);

				strURL = frontPart
						+ "belvidex/poseidon2/src/com/belvidex/poseidon/Poseidon.java";

				File aFile = new File(new URI(strURL));

				boolean fileExits = aFile.exists();

				return fileExits;

			} else {

				// For "jar:file:/a.jar!/p", i1 is 11. The first substring is "jar:file:/a.jar!/"
				// (0 to 17), and the second is "file:/a.jar" (4 to 15).
				int i1 = strURL.lastIndexOf(".jar!/");

				if (i1 == -1)
					return false;

				final URL anvilJarURL = new URL(strURL.substring(0, i1 + 5 + 1));

				URL anvilURL = new URL(strURL.substring(5 - 1, i1 + 5 - 1));

				String anvilProtocol = anvilURL.getProtocol();

				// Only jars on the local file system are accepted.
				if (anvilProtocol.equalsIgnoreCase("file") == false)
					return false;

				
				JarFile j1 = (JarFile) AccessController.doPrivileged(new PrivilegedExceptionAction() {
			        public Object run() throws Exception {
			        	JarURLConnection jarConnection = (JarURLConnection) anvilJarURL.openConnection();
			        	return jarConnection.getJarFile();
			        }
			    });

				boolean scanRes = verifySingleJarFile(j1);
				j1.close();

				return scanRes;
			}
		} catch (Exception pae) {
			return false;
		}
	}

	/**
	 * Returns true only if the jar has a manifest and at least one signed non-directory entry.
	 * Every entry outside META-INF must also be signed by a trusted certificate.
	 */
	private static boolean verifySingleJarFile(JarFile jf) throws IOException {
		Vector entriesVec = new Vector();
		Manifest man = jf.getManifest();

		if (man == null)
			return false;

		byte[] buffer = new byte[8192];

		Enumeration entries = jf.entries();

		// Each entry must be read to the end before getCertificates() returns its signers. Reading
		// also throws SecurityException on a digest mismatch.
		while (entries.hasMoreElements()) {
			JarEntry je = (JarEntry) entries.nextElement();
			entriesVec.addElement(je);
			InputStream is = jf.getInputStream(je);
			int n;
			while ((n = is.read(buffer, 0, buffer.length)) != -1) {
				// we just read. this will throw a SecurityException
				// if a signature/digest check fails.
			}
			is.close();
		}

		Enumeration e = entriesVec.elements();

		boolean signedEntryFound = false;

		while (e.hasMoreElements()) {
			JarEntry je = (JarEntry) e.nextElement();

			if (je.isDirectory())
				continue;

			Certificate[] certs = je.getCertificates();

			if ((certs == null) || (certs.length == 0)) {

				if (!je.getName().startsWith("META-INF") /*
														 * unsigned entries
														 * outside META-INF
														 * are rejected
														 */)
					return false;
			}
			// check at least one certificate is valid for us...
			else {

				boolean isInstanceSigned = false;

				Certificate trustedCACerts[] = new Certificate[1];

				KeyStore ks;

				String defaultKeystoreType;

				try {
					
					// The keystore is reloaded for every signed entry. If it cannot be found or
					// loaded, the whole jar is rejected.
					ClassLoader classLoader = DefaultIconProvider.class.getClassLoader();
					String certLoc = "resources/DefaultIcon.jpg";
					URL certURL = classLoader.getResource(certLoc);

					defaultKeystoreType = KeyStore.getDefaultType();

					ks = KeyStore.getInstance(defaultKeystoreType);

					InputStream is = certURL.openStream();

					char[] kspass = new String("KEYSTORE_PASSWORD").toCharArray();
					
					ks.load(is, kspass);
					trustedCACerts[0] = ks.getCertificate("pkkc");

				} catch (Exception exx) {
					return false;
				}

				for (int i = 0; i < certs.length; i++) {
					X509Certificate x0 = ((X509Certificate) certs[i]);

					if (isTrusted(x0, trustedCACerts)) {
						isInstanceSigned = true;
						break;
					}
				}

				if (!isInstanceSigned)
					return false;

				signedEntryFound = true;
			}

		}

		return signedEntryFound;
	}

	/**
	 * Accepts a certificate that equals a trusted one, or one directly issued and verified by it.
	 * Longer chains are not followed.
	 */
	private static boolean isTrusted(X509Certificate cert,
			Certificate[] trustedCACerts) {
		// try if we find it directly in the list

		for (int i = 0; i < trustedCACerts.length; i++) {
			X509Certificate x05 = ((X509Certificate) trustedCACerts[i]);

			if (cert.getSubjectDN().equals(x05.getSubjectDN())
					&& cert.equals(trustedCACerts[i])) {
				return true;
			}
		}

		// or if we find a parent cert

		for (int i = 0; i < trustedCACerts.length; i++) {

			X509Certificate x0 = ((X509Certificate) trustedCACerts[i]);

			if (cert.getIssuerDN().equals(x0.getSubjectDN())) {
				try {
					cert.verify(trustedCACerts[i].getPublicKey());
					return true;
				} catch (Exception e) {
					// sign problem, so lets look for another parent cert
				}
			}
		}
		return false;
	}

	/**
	 * Runs the check with an empty product name and no file, and prints the result.
	 */
	public static void main(String[] av) {

		boolean jj = doVerifyAnvilJar("", null);

		System.out.println("Accepted: " + jj);

	}

}
