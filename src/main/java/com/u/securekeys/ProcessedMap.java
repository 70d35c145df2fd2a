/*
 * Builds a lookup table of 22 fixed string pairs and hands it to callers as a raw map. The keys
 * are 64-character hexadecimal strings, and the values are Base64-style strings ending in "="
 * padding. Nothing else is computed: the entries are written inline, and the map is returned as
 * soon as they are filled in.
 */
package com.u.securekeys;

import java.util.HashMap;

/**
 * Package-private and final, so only classes in this package can call retrieve, and the class
 * cannot be subclassed.
 */
final class ProcessedMap {

    /**
     * Each call builds and returns a new map, so a caller that changes its copy does not affect
     * what the next call returns.
     */
    public static final HashMap retrieve() {
    // The map is a raw HashMap with no type arguments, so callers get Object keys and values back
    // and must cast them to String themselves.
    HashMap hashMap = new HashMap();
    // All 22 keys differ, so no put here overwrites an earlier one and the map ends up with
    // exactly 22 entries.
    hashMap.put("462c21096a59d32c6bc1f779547006d9f787344a778e9eef06a78a214b4be9d7", "18rfq+6e/JDTlAwwwRFIR7D1Ira2tAUjuMjiut+zQ16=");
    hashMap.put("4c8b89ff9fc58b97836fa3c34d08d9926fd5ce23c76d7b3ae1dc7dbdd2b1a64a", "SH1RG0LwJmC/Ye/WGuSVqFC82xM/cyqcA6x23Ih7Bm1=");
    hashMap.put("c2d4b446a44ce54fab8e01150e24dd24f3d850c7c14dcfe31f6321341dd86874", "uAU2Kunan5SB3NsMh5attD==");
    hashMap.put("8c7ed2d9be59e21cf7cfc7da75c6c0cb7dd751f4a870f0f9236f0f35cbaf584e", "iT7d5WENYZUK73Uxh3aGUW==");
    hashMap.put("bc4a71180870f7945155fbb02f4b0a2e3faa2a62d6d31b7039013055ed19869a", "kNNsEqOQ7NS6mhuSGMsk2c==");
    hashMap.put("a4cc6bc01a927e2a78fd3bec51e865ac0d85e4daab6f988d5d33d056e125b1c3", "yogUX1azrXZLvnorUnxI7g==");
    hashMap.put("9af211329b2fc82e5efe906062c730082819b23fe8394bc435e0b1bf0458eb54", "aFeXUvjrgR5HAmBPsuZ4sR==");
    hashMap.put("74e21680eac7385ca408cb01878465fd693b37e58eb0c0c32663a2d8f15d8136", "8nSmQfWoiBZerqmjiO0viw==");
    hashMap.put("32755e7bde59fa0e7183e6666df52ac90497e60dc83d290720954ab430b9dcd1", "5ppR3RQTFc36OA91Onlg4K==");
    hashMap.put("768ab27c8727ab9f117e3262c63f23e5e7733c718e323b1414999bcf78195663", "mfVTzikCPJm4fthm4MqCAl==");
    hashMap.put("3c88e5bf5c57431ea9ceb57e9fa7cdf1581e6f04c3384409fe625f44561475e6", "tbvJgG0qFRWqqma5KULRzl==");
    hashMap.put("e95dbf55b0ecf6f17732bc00a40991553dbeed21d2c95cc90594ee1c9b8f4e05", "iHb3aL/sLPI/qogWo0zSNr==");
    hashMap.put("4ffdc4bd5a57873d28da374c89854bcd1126dd0ac228c22a95efd312a3e501dd", "GB310ZP3DM59OJoMX2KyyN==");
    hashMap.put("5962fe2f7916c787d829a1fe714dcf99fb5229bffd39140931d99808c0e02f6c", "08k0q9UimQZTLG3LlgXxOM==");
    hashMap.put("5e539827fb75dd1ee69f7128a5033ffc552191bf79d21216b450da9ed095b5e9", "nIHc0R3E3HA5PutCOVHxjf==");
    hashMap.put("8952f8463a64ff0fbede9ee47138a14c1a68ef1c4550c4b37eda8cf5c0aa68e0", "EYcAC8jsno5C0yFGMHk1FF==");
    hashMap.put("942b65c638f5094abaeb75dccbf9d4e05dc2b9749865cf3be8f099cff8f58ab7", "JLum0YKa12MB+BYXXuSZYF==");
    hashMap.put("d74891d09314626106deb684fb3e20f40bfb9ef0b9ebedbc4429770cb470a55f", "FqZuDHdfne9EClI+K8mjjj==");
    hashMap.put("a3c0072a87440463dd44aae2ab1a0db299b439b4ecfee50b18237324cb4dc507", "nxJKNLDiCLtIslmJaj9qUS==");
    // These last three values are much longer than the 24- and 44-character ones above, and all
    // three start with the same characters.
    hashMap.put("e8bf8370e986e30432e8acab13b85de2bf140a096e8b620f9054f10ac4c1a6b5", "3hewHY/stIq4Gc/HZYZQagMeR5RVO9IN0mSgF8gnDeXTzBSECEUW88R7in2ODRBiNY+eg+mJV6x7M/UWp60WVR7z8fIfgl8sbVpFFyliBHN=");
    hashMap.put("30ee547ce476552034ce4dfd1b31a4c199832dc8df93635c1b2e9da0397a0764", "3hewHQ/tsLv9Vh/XCLMDhmQfF0MMM5DN5tSpF2pxNtYKqTZYLTGU94Q3mc4VADSnXJ+qp+tCD3e5O/RIk71QTUhbrQ/1p4p07V0a5FvB+yf=");
    hashMap.put("ef3e90e84dd7ae6911fffbabad48917692d67331269ccf35275fe2e22dc46990", "3hewHR/joYn0Rm/SAPBDfnApG3DFT5IF8bNoA7zeBgUdnk3KebnbJGi95VeO0Kfb1W5rGdrFV8D286RI+RIch5NFWiitQZfYR+swVUVNIEv=");
    // The map is returned unchanged after the last put; no copy or read-only wrapper is made.
    return hashMap;
    }
}
