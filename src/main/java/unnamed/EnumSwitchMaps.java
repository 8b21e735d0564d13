/*
 * A static initializer builds two int arrays that turn SourceKind and ThreatCategory constants
 * into fixed case numbers starting at 1. Each slot is filled from the constant's ordinal at load
 * time, so the case numbers hold even if the enums are later reordered.
 */
package unnamed;

// Ordinal lookup tables for switches over SourceKind and ThreatCategory.
public abstract class EnumSwitchMaps {
   /**
    * PACKAGE_INFO, FILE and DOCUMENT_FILE map to 1, 2 and 3; any other ordinal holds 0, which no
    * case uses.
    */
   public static final int[] $SwitchMap$unnamed$SourceKind;
   /**
    * SPYWARE maps to 1 and the rest follow in the order filled below, up to CIQ at 17; unlisted
    * constants read 0.
    */
   public static final int[] $SwitchMap$unnamed$ThreatCategory;

   static {
      // constants missing from an enum at runtime are skipped
      int[] kindMap = new int[SourceKind.values().length];
      try {
         // If PACKAGE_INFO had ordinal 2 at runtime, kindMap[2] would be 1, so a switch on the
         // table still reaches its case.
         kindMap[SourceKind.PACKAGE_INFO.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         kindMap[SourceKind.FILE.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         kindMap[SourceKind.DOCUMENT_FILE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$unnamed$SourceKind = kindMap;

      // The array is sized from the enum as loaded, so a constant added later gets a slot that
      // stays 0 and falls to a switch's default branch.
      int[] categoryMap = new int[ThreatCategory.values().length];
      try {
         categoryMap[ThreatCategory.SPYWARE.ordinal()] = 1;
      } catch (NoSuchFieldError e) {
      }
      try {
         categoryMap[ThreatCategory.REMOTE_CONTROL.ordinal()] = 2;
      } catch (NoSuchFieldError e) {
      }
      try {
         categoryMap[ThreatCategory.ADWARE.ordinal()] = 3;
      } catch (NoSuchFieldError e) {
      }
      try {
         categoryMap[ThreatCategory.VIRUS.ordinal()] = 4;
      } catch (NoSuchFieldError e) {
      }
      try {
         categoryMap[ThreatCategory.TEST.ordinal()] = 5;
      } catch (NoSuchFieldError e) {
      }
      try {
         categoryMap[ThreatCategory.WORM.ordinal()] = 6;
      } catch (NoSuchFieldError e) {
      }
      try {
         categoryMap[ThreatCategory.TROJAN.ordinal()] = 7;
      } catch (NoSuchFieldError e) {
      }
      try {
         categoryMap[ThreatCategory.HACK_TOOL.ordinal()] = 8;
      } catch (NoSuchFieldError e) {
      }
      try {
         categoryMap[ThreatCategory.PUA.ordinal()] = 9;
      } catch (NoSuchFieldError e) {
      }
      try {
         categoryMap[ThreatCategory.RISKWARE.ordinal()] = 10;
      } catch (NoSuchFieldError e) {
      }
      try {
         categoryMap[ThreatCategory.PORN.ordinal()] = 11;
      } catch (NoSuchFieldError e) {
      }
      try {
         categoryMap[ThreatCategory.BACKDOOR.ordinal()] = 12;
      } catch (NoSuchFieldError e) {
      }
      try {
         categoryMap[ThreatCategory.EXPLOIT.ordinal()] = 13;
      } catch (NoSuchFieldError e) {
      }
      try {
         categoryMap[ThreatCategory.UNSAFE_VERSION.ordinal()] = 14;
      } catch (NoSuchFieldError e) {
      }
      try {
         categoryMap[ThreatCategory.FRAUD.ordinal()] = 15;
      } catch (NoSuchFieldError e) {
      }
      try {
         categoryMap[ThreatCategory.SUSPICIOUS.ordinal()] = 16;
      } catch (NoSuchFieldError e) {
      }
      try {
         categoryMap[ThreatCategory.CIQ.ordinal()] = 17;
      } catch (NoSuchFieldError e) {
      }
      $SwitchMap$unnamed$ThreatCategory = categoryMap;
   }
}
