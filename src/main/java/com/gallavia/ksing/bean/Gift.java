package com.gallavia.ksing.bean;

import java.io.Serializable;

/**
 * A gift an account has sent or received.
 */
public class Gift implements Serializable {
}
