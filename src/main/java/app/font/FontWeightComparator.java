package app.font;

import androidx.core.provider.FontsContractCompat.FontInfo;

/**
 * Reads the weight and italic flag of a provider font for FontCompat.bestMatch.
 */
class FontWeightComparator implements FontCompat.FontAttributes<FontInfo>
{
   @Override
   public int getWeight(FontInfo family)
   {
      return family.getWeight();
   }

   @Override
   public boolean isItalic(FontInfo family)
   {
      return family.isItalic();
   }
}
