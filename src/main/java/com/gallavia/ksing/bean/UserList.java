package com.gallavia.ksing.bean;

import java.io.Serializable;

/**
 * A list of accounts, such as the ones recently seen.
 */
public class UserList implements Serializable {
}
