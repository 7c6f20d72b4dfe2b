// Stand-in for the value pack configuration bean (com.hp.uca.expert.vp.im.config): the UMB action references of an action.
package com.hp.uca.expert.vp.im.config;

public class UMBActionReferences {
}
