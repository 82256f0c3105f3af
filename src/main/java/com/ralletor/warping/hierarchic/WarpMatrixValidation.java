/*
 * Declares a check of a warp matrix against its grid and input-image sizes, plus a distortion
 * limit.
 */
package com.ralletor.warping.hierarchic;

import com.ralletor.warping.hierarchic.dao.WarpMatrix;

public interface WarpMatrixValidation
{
    boolean isValidWarpMatrix(WarpMatrix matrix, int cols, int rows, int widthInputImage, int heightInputImage);
    double getMaxDistortionLimit();
}
