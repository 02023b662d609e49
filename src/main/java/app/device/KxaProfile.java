/*
 * Combines two sub-profiles built from one device name and forwards session creation to whichever
 * is active, wrapping the result in a packet handler.
 */
package app.device;

import app.util.DrawUtil;

public final class KxaProfile
   extends SwitchableProfile {

   @Override
   public final boolean supportsMode() {
      return true;
   }

   @Override
   public final boolean isEnabled() {
      return true;
   }

   @Override
   public final ProfileBase createSession() {
      PaPacketHandler paPacketHandler = new PaPacketHandler();
      BaseDevice baseDevice = (BaseDevice) this.activeProfile.createSession();
      paPacketHandler.display = baseDevice.display;
      paPacketHandler.gain = baseDevice.gain;
      paPacketHandler.offset = baseDevice.offset;
      paPacketHandler.range = baseDevice.range;
      paPacketHandler.rangeLimit = baseDevice.getRangeLimit();
      paPacketHandler.profile = this;
      paPacketHandler.setLevel( this.activeProfile.exposure.width / 2 );
      return paPacketHandler;
   }

   @Override
   public final BaseProfile copy() {
      // The copy is rebuilt from the name, then given this profile's mode and the primary model's
      // low mode before its buffer is created and the mode selected.
      KxaProfile kxaProfile = new KxaProfile( this.name );
      kxaProfile.mode = this.mode;
      TaModel taModel = (TaModel) this.primaryProfile;
      TaModel taModel2 = (TaModel) kxaProfile.primaryProfile;
      taModel2.setLowMode( taModel.lowMode );
      taModel2.createBuffer();
      kxaProfile.selectProfile( this.mode );
      return kxaProfile;
   }

   public KxaProfile( String string ) {
      super( string );
      String nameA;
      String nameB;
      int index;
      // Names without the "KX-1CT " prefix return here, leaving the code and both sub-profiles
      // unset.
      if ( !string.startsWith( "KX-1CT " ) ) {
         return;
      }
      setCode( "KXA" );
      index = string.indexOf( " " );
      StringBuilder aSb = new StringBuilder();
      // Both names are built the same way from the text before the first space and differ only in
      // the tag passed: A for the TaModel and B for the ProfileKcb.
      DrawUtil.appendPart( string, 0, index, aSb, "A" );
      nameA = DrawUtil.finishName( string, index, aSb );
      StringBuilder bSb = new StringBuilder();
      DrawUtil.appendPart( string, 0, index, bSb, "B" );
      nameB = DrawUtil.finishName( string, index, bSb );
      this.primaryProfile = new TaModel( nameA );
      this.secondaryProfile = new ProfileKcb( nameB );
      selectProfile( 0 );
   }
}
