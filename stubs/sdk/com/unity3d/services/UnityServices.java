// Stand-in for Unity Ads, which no registry here serves: its error kinds, none of which occurs here.
package com.unity3d.services;

public class UnityServices {
    public enum UnityServicesError {
    }
}
