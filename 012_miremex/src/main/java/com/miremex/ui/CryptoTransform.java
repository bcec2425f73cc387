/*
 * Declares a reversible transform over one value type: encrypt throws no checked exceptions, while
 * decrypt may raise the standard javax.crypto key, algorithm, padding and block-size errors.
 */
package com.miremex.ui;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public interface CryptoTransform<T> {

    T encrypt(T input);

    T decrypt(T input) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException;

}
