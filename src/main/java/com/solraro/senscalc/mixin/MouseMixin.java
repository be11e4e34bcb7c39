/*
 * Measures how far the player's rotation changes during each call of class_312's method_1606. A
 * HEAD hook stores yaw and pitch from method_36454 and method_36455. A TAIL hook reads them again
 * and passes both pairs to recordLookChange. NaN in the two added fields marks that no starting
 * rotation was taken.
 */
package com.solraro.senscalc.mixin;

import com.solraro.senscalc.SensitivityAnalysisService;

import net.minecraft.class_310;
import net.minecraft.class_312;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_312.class)
abstract class MouseMixin {
	@Shadow
	@Final
	private class_310 field_1779;

	@Unique
	private float senscalc$previousYaw = Float.NaN;

	@Unique
	private float senscalc$previousPitch = Float.NaN;

	// Rotation before the mouse update; NaN when there is no player.
	@Inject(method = "method_1606", at = @At("HEAD"))
	private void senscalc$captureBeforeUpdate(double timeDelta, CallbackInfo ci) {
		class_746 player = this.field_1779.field_1724;

		if (player == null) {
			this.senscalc$previousYaw = Float.NaN;
			this.senscalc$previousPitch = Float.NaN;
			return;
		}

		this.senscalc$previousYaw = player.method_36454();
		this.senscalc$previousPitch = player.method_36455();
	}

	@Inject(method = "method_1606", at = @At("TAIL"))
	private void senscalc$captureAfterUpdate(double timeDelta, CallbackInfo ci) {
		class_746 player = this.field_1779.field_1724;

		// This skips reporting when there is no player now or no stored start. For example,
		// field_1724 may be null at HEAD but set by TAIL, and then nothing is reported.
		if (player == null || Float.isNaN(this.senscalc$previousYaw) || Float.isNaN(this.senscalc$previousPitch)) {
			return;
		}

		SensitivityAnalysisService.getInstance().recordLookChange(
			player,
			this.senscalc$previousYaw,
			this.senscalc$previousPitch,
			player.method_36454(),
			player.method_36455()
		);

	}
}
