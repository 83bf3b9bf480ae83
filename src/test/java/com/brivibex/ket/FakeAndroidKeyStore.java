/*
 * Registers a security provider named "AndroidKeyStore" whose KeyStore and AES KeyGenerator share
 * one static alias-to-key map. The generator takes an alias from its parameter spec, makes a
 * random 256-bit AES key and files it under that alias, so a later KeyStore getKey for that alias
 * returns the same key object. Keys exist only in memory and no certificates are kept. install()
 * must run before anything asks for the provider by name.
 */
package com.brivibex.ket;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The phone's "AndroidKeyStore" provider, which Robolectric lacks: a KeyStore holding the secret
 * keys that its AES KeyGenerator makes for a KeyGenParameterSpec alias (in memory, this JVM).
 * Installed by AppRun.launch() (again for each Robolectric sandbox).
 */
public final class FakeAndroidKeyStore extends Provider {
    private static final long serialVersionUID = 1L;
    /**
     * Static, so every Store and AesGenerator instance sees the same keys; being a
     * ConcurrentHashMap, it throws NullPointerException for a null alias or key.
     */
    static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

    private FakeAndroidKeyStore() {
        super("AndroidKeyStore", "1.0", "in-memory stand-in for the phone's key store");
        // The JCA creates these classes reflectively from the names given here, hence public
        // static nested classes with no-argument constructors.
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    public static void install() {
        // addProvider ignores a provider whose name is already installed, so the earlier one is
        // removed first and each install takes effect.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new FakeAndroidKeyStore());
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) { KEYS.put(alias, key); }
        /**
         * Any raw bytes become an AES key; an empty array makes SecretKeySpec throw
         * IllegalArgumentException.
         */
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { KEYS.put(alias, new SecretKeySpec(key, "AES")); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        /**
         * A KeyStore refuses other calls until it is loaded, so this no-op lets load succeed with
         * nothing to read.
         */
        @Override public void engineLoad(InputStream stream, char[] password) { }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        /**
         * Null after either of the other two inits; keys are then returned but not stored.
         */
        private String alias;
        /**
         * Used instead of any SecureRandom given to engineInit; a requested key size is ignored
         * too.
         */
        private SecureRandom random = new SecureRandom();

        @Override protected void engineInit(SecureRandom random) { }
        @Override protected void engineInit(int keySize, SecureRandom random) { }

        /** The spec is android.security.keystore.KeyGenParameterSpec: its alias names the key. */
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            try {
                // Any spec with a public no-argument getKeystoreAlias works; one without it fails
                // here as IllegalArgumentException.
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException(e);
            }
        }

        @Override protected SecretKey engineGenerateKey() {
            byte[] bytes = new byte[32];
            random.nextBytes(bytes);
            SecretKey key = new SecretKeySpec(bytes, "AES");
            // The alias is kept, so a second generateKey on this generator replaces the stored key
            // for it.
            if (alias != null) {
                KEYS.put(alias, key);
            }
            return key;
        }
    }
}
