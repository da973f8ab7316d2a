/*
 * Key manager that offers one client credential under the fixed alias "key". chooseClientAlias
 * picks it when "RSA" is among the requested key types. The certificate and private-key lookups
 * return the stored entry only for that alias. The server-side methods and getClientAliases always
 * return null.
 */
package app.core;

import java.net.Socket;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.net.ssl.X509ExtendedKeyManager;

public final class SingleKeyManager extends X509ExtendedKeyManager {

    public final KeyEntry keyPair;

    public SingleKeyManager(KeyEntry keyPair) {
        super();
        this.keyPair = keyPair;
    }

    @Override
    public String[] getClientAliases(String keyType, Principal[] issuers) {
        return null;
    }

    @Override
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
        for (String type : keyType) {
            // The match is exact and case-sensitive, so a request for "EC" alone yields null and
            // no client certificate is offered.
            if (type.equals("RSA")) {
                return "key";
            }
        }
        return null;
    }

    @Override
    public String[] getServerAliases(String keytype, Principal[] issuers) {
        return null;
    }

    @Override
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
        return null;
    }

    @Override
    public X509Certificate[] getCertificateChain(String alias) {
        if ("key".equals(alias)) {
            // The chain holds only the single stored certificate and no intermediates.
            return new X509Certificate[]{(X509Certificate) keyPair.certificate};
        }
        return null;
    }

    @Override
    public PrivateKey getPrivateKey(String alias) {
        if ("key".equals(alias)) {
            return keyPair.privateKey;
        }
        return null;
    }

}
