/*
 * Combines three frames taken under codes 0, 1 and 2 into one 8-bit image for one of four groups,
 * using per-group geometry tables built by configure or one of the setup methods. processFrame
 * keeps a sliding window of the last three code/frame pairs for the active group. Once each code
 * is present, it blends them either through the polar lookup tables (altFlag, set by setupFocused)
 * or through the PixelMap cells. On the PixelMap path, an optional highlight band taken from the
 * low plane that resampleTilted fills is merged in. An optional persistence check can hold or
 * suppress repeated frames, and any group change or setup call empties the window.
 */
package app.device;

import java.util.ArrayList;

/** Image processing */

public class ImageProcessor
{
  /**
   * Set by configure and the setup methods and passed on to each geometry they build.
   */
  public int depth, mode;
  /**
   * Group 0..3 whose geometry processFrame and resampleTilted use; the code/frame window belongs
   * to this group only.
   */
  public int activeIndex;

  // Highlight line, set from outside
  public boolean m_enableHighlight;
  public float m_highlightAngle;
  public int m_highlightOffset;

  public int tiltAngle;

  public boolean persistenceEnabled;
  public boolean m_holdFrame;
  /**
   * Copy of the last output that differed from its predecessor; returned for repeated frames when
   * m_holdFrame is set, and null until the first such frame.
   */
  public byte[] m_lastFrame;

  /**
   * Parallel lists: entry k of codeBuffer is the code under which entry k of frameBuffer arrived;
   * processFrame trims both to three entries.
   */
  public final ArrayList<Byte> codeBuffer = new ArrayList<> ();
  public final ArrayList<byte[]> frameBuffer = new ArrayList<> ();

  public final PixelMap geometries[] = new PixelMap[4];
  public boolean altFlag = false;
  public final PolarLookupTable altGeometries[] = new PolarLookupTable[4];

  /** Resamples a frame along the given tilt (degrees) into the low plane of the group's map. */
  public final void resampleTilted (int angle, int groupIndex, byte[] frame)
  {
    // Switching groups here clears the buffers used by processFrame.
    if (groupIndex != activeIndex)
    {
      codeBuffer.clear ();
      frameBuffer.clear ();
      activeIndex = groupIndex;
    } // if
    tiltAngle = angle;

    PixelMap geometry = geometries [activeIndex];
    // Degrees to radians; at angle 0, stepX is 1 and stepY 0, so output sample k of line L copies
    // frame[L * rows + k] unchanged.
    double rad = angle / 180.0F * 3.1415927F;
    float stepX = 1.0F / (float) Math.cos (rad);
    float tan = (float) Math.tan (rad);
    float stepY = geometry.step * tan / geometry.pixelPitch;

    int columns = geometry.columns, rows = geometry.rows;
    // Output fills the active geometry's low plane, which the highlight step of processFrame
    // reads, laid out with rows samples per line like frame.
    byte[] out = geometry.lowPlane;
    int pos = 0;
    for (int line = 0; line < columns; ++line)
    {
      float y = line;
      float x = 0.0F;
      for (int k = 0; k < rows; ++k)
      {
        // Nearest-neighbour sampling: positions are rounded, and any outside the frame give 0
        // rather than an error.
        int col = (int) (x + 0.5F);
        int row = (int) (0.5F + y);
        if (col >= 0 && col < rows && row >= 0 && row < columns)
          out [pos] = frame [row * rows + col];
        else
          out [pos] = 0;
        ++pos;
        x += stepX;
        y += stepY;
      } // for all samples
    } // for all lines

    return;
  } // resampleTilted

  public final void configure (AutoControl pt)
  {
    // Rebuilds all four PixelMaps from the control but leaves altFlag as it was, so after
    // setupFocused the polar tables stay in use.
    codeBuffer.clear ();
    frameBuffer.clear ();

    depth = pt.getDepth ();
    mode = pt.exposure.height;

    float angle = pt.aperture ();
    float s = pt.surfaceCycles ();

    for (int i = 0; i < 4; ++i)
    {
      float cyclesPerMicro = (float) (780000.0 / pt.exposure.computeDensity (i));
      PixelMap line = new PixelMap (angle, s, cyclesPerMicro, depth, mode);
      geometries [i] = line;
    } // for all rates

    return;
  } // configure

  /** Collects one frame per code; once codes 0, 1 and 2 are all buffered,
      returns a copy of the combined image, otherwise null. */
  public final byte[] processFrame
    (int currentCode, int groupIndex, byte[] frame)
  {
    // Check input
    if (currentCode < 0 || currentCode > 2)
      return null;
    // An invalid code or group returns null before the window is touched.
    if (groupIndex < 0 || groupIndex >= 4)
      return null;

    byte n [] = null;
    int oldIndex = activeIndex;
    // A frame for a different group discards the window, so codes from two groups are never
    // combined.
    if (groupIndex != oldIndex)
    {
      codeBuffer.clear ();
      frameBuffer.clear ();
      activeIndex = groupIndex;
    } // if

    codeBuffer.add (new Byte ((byte) (currentCode & 0xff)));
    frameBuffer.add (frame);

    // Only the newest three pairs are kept: after codes 0, 1, 2, 0 the window holds 1, 2, 0, which
    // still yields an image, so each frame after the first three can give output.
    if (codeBuffer.size () > 3)
      codeBuffer.remove (0);
    if (frameBuffer.size () > 3)
      frameBuffer.remove (0);

    if (codeBuffer.size () < 3 || codeBuffer.size () != 3)
      n = null;
    else if (activeIndex < 0 || activeIndex >= 4)
      n = null;
    else
    {
      byte []zRef = null, zLeft = null, zRight = null;
      for (int i = 0; i < 3; ++i)
      {
        Byte xLong = codeBuffer.get (i);

        // Code 2 supplies the reference frame, 1 the left and 0 the right; a later duplicate
        // overwrites an earlier one.
        if (xLong.byteValue () == 2)
          zRef = frameBuffer.get (i);
        else if (xLong.byteValue () == 1)
          zLeft = frameBuffer.get (i);
        else
          zRight = frameBuffer.get (i);
      } // for

      // A window with a repeated code, such as 0, 1, 1, leaves one frame unset and returns null.
      if (null == zRef || null == zLeft || null == zRight)
        n = null;
      else
      {
        if (altFlag)
        {
          PolarLookupTable geometry = altGeometries [activeIndex];
          int width = geometry.width, height = geometry.height;
          // Results go into the table's own indexMap, reused on every call; the copy made at the
          // end shields callers from later overwrites.
          n = geometry.indexMap;

          for (int i = 0; i < width * height; ++i)
          {
            // Each pixel starts from the right frame with weight 4, and each valid entry adds an
            // interpolated sample weighted by its slot: right 100 plus a left entry with z 200 and
            // slot 4 gives (400 + 800) / 8 = 150.
            int sum0 = (zRight [i] & 0xff) * 4, weight0;

            PolarLookupTable.LookupEntry left = geometry.entries [i];
            if (left.valid)
            {
              int offset = left.column * height + left.row;
              // Next column is offset + height, next row offset + 1; on the last column or row
              // they fall back to the same sample, keeping reads inside the frame.
              int z0 = left.column < width - 1 ? offset + height : offset;
              int z1, z2;
              if (left.row < height - 1)
              {
                z1 = offset + 1;
                z2 = z0 + 1;
              }
              else
              {
                z2 = z0;
                z1 = offset;
              }

              int x0 = zRef [offset] & 0xff;
              int x1 = zRef [z0] & 0xff;
              int x2 = zRef [z1] & 0xff;
              int x3 = zRef [z2] & 0xff;

              int fr = left.fractionRow;
              // Bilinear blend with fractions in 1/256 steps, hence the 16-bit shift; both
              // fractions 0 give x3, both 256 give x0.
              int z = ((256 - left.fractionCol) * ((256 - fr) * x3 + x1 * fr) +
                       (x2 * (256 - fr) + x0 * fr) * left.fractionCol) >> 16;
              if (z > 255)
                z = 255;

              sum0 += z * left.slot;  weight0 = left.slot + 4;
            } // if
            else
              weight0 = 4;

            // Same interpolation on the left frame.
            PolarLookupTable.LookupEntry right = geometry.mirroredEntries [i];
            if (right.valid)
            {
              int offset = right.column * height + right.row;
              int z0 = right.column < width - 1 ? offset + height : offset;
              int z1, z2;
              if (right.row < height - 1)
              {
                z1 = offset + 1;
                z2 = z0 + 1;
              }
              else
              {
                z2 = z0;
                z1 = offset;
              }

              int x0 = zLeft [offset] & 0xff;
              int x1 = zLeft [z0] & 0xff;
              int x2 = zLeft [z1] & 0xff;
              int x3 = zLeft [z2] & 0xff;

              int fr = right.fractionRow;
              int z = ((256 - right.fractionCol) * ((256 - fr) * x3 + x1 * fr) +
                       (x2 * (256 - fr) + x0 * fr) * right.fractionCol) >> 16;
              if (z > 255)
                z = 255;

              sum0 += z * right.slot;  weight0 += right.slot;
            } // if

            int x = sum0 / weight0;
            if (x > 255)
              x = 255;
            if (x < 0)
              x = 0;
            n [i] = (byte) (x & 0xff);
          } // for all samples
        } // if polar system
        else
        {
          PixelMap geometry = geometries [activeIndex];
          int columns = geometry.columns, dx = geometry.rows;
          // Results go into the map's mask array, overwritten on each call.
          n = geometry.mask;

          PixelMap.Cell[] coords = geometry.cells;

          for (int width = 0, i = 0; width < columns; ++width)
          {
            for (int h = 0; h < dx; ++h, ++i)
            {
              PixelMap.Cell xl = coords [i];
              // span is the divisor's start; if it and both side bounds are 0, the division
              // below throws.
              int weight0 = (zRight [i] & 0xff) * xl.span, d0 = xl.span;

              if (xl.leftIndex >= 0)
              {
                // Blends the reference frame at the same row on line leftIndex and the next line
                // in 1/32 steps: weightA 32 gives the leftIndex sample, 0 the next line's.
                int s0 = xl.leftIndex * dx + xl.row;

                int n1 = zRef [s0] & 0xff;
                int n2 = zRef [s0 + dx] & 0xff;
                int weight1 = ((32 - xl.weightA) * n2 + n1 * xl.weightA) / 32;
                if (weight1 > 255)
                  weight1 = 255;

                weight0 += weight1 * xl.leftBound;  d0 += xl.leftBound;
              } // if

              if (xl.rightIndex >= 0)
              {
                // Same blend on the left frame at rowEnd, weighted by topBound.
                int s1 = xl.rightIndex * dx + xl.rowEnd;
                int av = zLeft [s1] & 0xff;
                int weight2 = ((32 - xl.weightB) * (zLeft [dx + s1] & 0xff) + av * xl.weightB) / 32;
                if (weight2 > 255)
                  weight2 = 255;

                weight0 += weight2 * xl.topBound;  d0 += xl.topBound;
              } // if

              // Weighted mean: right 90 with span 2 plus reference 150 with leftBound 1 gives (180
              // + 150) / 3 = 110.
              int x = weight0 / d0;
              if (x > 255)
                x = 255;
              n [i] = (byte) (x & 0xff);
            } // for channels
          } // for lines

          if (m_enableHighlight)
          {
            // The band shows lowPlane content, so resampleTilted must have filled the active
            // group's low plane first.
            float angle = m_highlightAngle;
            int offset = m_highlightOffset;
            byte[] midPlane = geometry.midPlane;

            // Rebuild the line mask only when its parameters changed
            if (geometry.offset != angle || geometry.cursor != offset)
            {
              // geometry.offset caches the angle and geometry.cursor the offset.
              geometry.offset = angle;
              geometry.cursor = offset;
              for (int i = 0; i < columns * dx; ++i)
                midPlane [i] = 0;

              // Offsets outside -85..-50 leave the mask all zero, so the output equals the blended
              // image; inside, adding 90 gives a slope of 5 to 40 degrees.
              if (offset >= -85 && offset <= -50)
              {
                offset += 90;
                float pitch = geometry.pixelPitch;
                float step = (float) Math.tan (offset / 180.0F * 3.1415927F) * pitch /
                  geometry.step;
                // Band centre on the first line, advanced by step per line.
                float pos = (0.0F - (columns / 2.0F * pitch + angle) / pitch) * step;
                for (int width = 0; width < columns; ++width)
                {
                  int base = width * dx;
                  int hi = (int) (pos + 0.5);
                  if (hi >= 0 && hi < dx)
                    midPlane [base + hi] = 16;
                  // A flat band of 16 spans centre ± 50, clamped to the line, and the fade loops
                  // extend it by 16..1 on each side: centre 100 on 512 samples gives 16 over
                  // 50..150, fading to 35 and to 165.
                  int lo = hi - 50;
                  if (lo <= 0)
                    lo = 0;
                  hi += 50;
                  if (hi >= dx)
                    hi = dx - 1;

                  for (int s0 = lo; s0 <= hi; ++s0)
                    midPlane [base + s0] = 16;

                  // Upper border fades out
                  for (int d0 = 16; lo >= 0 && d0 > 0; --lo, --d0)
                  {
                    if (lo < dx)
                      midPlane [base + lo] = (byte) (d0 & 0xff);
                  } // lo

                  // Lower border fades out
                  for (int d0 = 16; hi < dx && d0 > 0; ++hi, --d0)
                  {
                    midPlane [base + hi] = (byte) (d0 & 0xff);
                  } // hi

                  pos += step;
                } // for
              } // if
            } // if params changed

            byte[] lowPlane = geometry.lowPlane;
            if (null != n && null != midPlane && null != lowPlane)
            {
              byte[] highPlane = geometry.highPlane;
              for (int i = 0; i < columns * dx; ++i)
              {
                byte a = midPlane [i];
                if (a == 0)
                  highPlane [i] = n [i];
                else
                {
                  // Where the mask is set, lowPlane is scaled by mask/16 and the larger value
                  // wins: mask 8 with low 200 gives 100, so a blended 120 is kept.
                  int v = (a & 0xff) * (lowPlane [i] & 0xff) / 16 & 0xff;
                  int f0 = n [i] & 0xff;
                  if (v > f0)
                    highPlane [i] = (byte) v;
                  else
                    highPlane [i] = (byte) f0;
                } // if
              } // for
              n = highPlane;
            } // if data structures OK
            else
              n = null;
          } // if feature active
        } // else main processing path

        // Detect repeated frames, output the last changed one instead
        if (persistenceEnabled && n != null)
        {
          // Compares the newest frame with the previous one over positive bytes at indexes
          // 2058..2559, so frames need at least 2560 bytes when persistence is on.
          byte frame1[] = frameBuffer.get (2),
               frame2[] = frameBuffer.get (1);

          int offset = 0;
          for (int pos = 2058; pos < 2560; ++pos)
            if (frame1 [pos] > 0)
            {
              if (frame1 [pos] != frame2 [pos])
              {
                offset = 0;
                break;
              } // if
              else
                ++offset;
            } // if foreground

          // offset stays 0 when a positive byte differs or none is positive; both count as a
          // change and store a copy, otherwise the repeat yields the stored copy with m_holdFrame,
          // else null.
          if ((offset > 0 ? 0 : 1) != 0)
          {
            m_lastFrame = new byte [n.length];
            System.arraycopy (n, 0, m_lastFrame, 0, n.length);
          } // if
          else
            n = m_holdFrame ? m_lastFrame : null;
        } // if
      } // else has data at all
    } // else three codes buffered

      if (n != null)
      {
        // A fresh copy, since n points into arrays owned by a geometry or by m_lastFrame.
        byte[] returnVal = new byte[n.length];
        System.arraycopy(n, 0, returnVal, 0, n.length);
        return returnVal;
      } // if
      return null;
  } // processFrame

  public final void setupFocused (
    int p, int q, double alpha, double beta, float pitch[]
  )
  {
    // Selects the polar path in processFrame until setupConvex or setupSector clears it.
    altFlag = true;
    codeBuffer.clear ();
    frameBuffer.clear ();

    depth = p;
    mode = q;

    // pitch must have at least four entries, one per group.
    for (int i = 0; i < 4; ++i)
    {
      float meanPitch = pitch [i];
      PolarLookupTable geometry = new PolarLookupTable
        (p, q, alpha, beta, meanPitch);
      altGeometries [i] = geometry;
    } // for all rates

    return;
  } // setupFocused

  public final void setupConvex
    (
      float aperture, float surfaceCycles, int depth, int mode, float[] pitch
    )
  {
    // setupConvex clears the frame buffers, like the other setup methods.
    altFlag = false;
    codeBuffer.clear ();
    frameBuffer.clear ();
    this.depth = depth;
    this.mode = mode;

    for (int i = 0; i < 4; ++i)
    {
      float pitchi = pitch [i];
      PixelMap geometry = new PixelMap
        (aperture, surfaceCycles, pitchi, this.depth, this.mode);
      geometries [i] = geometry;
    } // for all rates

    return;
  } // setupConvex

  public final void setupSector (float aperture, int p, int q, float[] pitch)
  {
    // setupSector clears altFlag, so processFrame uses the sector maps.
    altFlag = false;
    codeBuffer.clear ();
    frameBuffer.clear ();

    depth = p;
    mode = q;

    for (int i = 0; i < 4; ++i)
    {
      float meanPitch = pitch [i];
      // The second argument is a fixed constant here rather than a caller value.
      PixelMap geometry = new PixelMap
        (aperture, 0.122173056F, meanPitch, p, q);
      geometries [i] = geometry;
    } // for 4 rates

    return;
  } // setupSector

  /** Maps a signed code (positive, negative, zero) onto codes 2, 1, 0 **/
  public byte[] processFrameSigned
    (int currentCode, int groupIndex, byte[] frame)
  {
    // Only the sign counts: codes 5 and 1 both become 2.
    return processFrame (currentCode > 0 ? 2 : currentCode < 0 ? 1 : 0, groupIndex, frame);
  } // processFrameSigned

} // class ImageProcessor
