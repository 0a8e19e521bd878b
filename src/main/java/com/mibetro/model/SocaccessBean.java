package com.mibetro.model;

/** Reply of /android/socaccess: the same shape as that of /android/access. */
public class SocaccessBean extends AccessBean {
}
