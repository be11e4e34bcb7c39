/*
 * Hooks method_1536 of class_310 at its start and at each return. The field_1765 value seen before
 * the call is passed, with the client, to the service's recordSwordAttack after the call finishes.
 * One added field carries that value between the two hooks.
 */
package com.solraro.senscalc.mixin;

import com.solraro.senscalc.SensitivityAnalysisService;

import net.minecraft.class_239;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_310.class)
abstract class MinecraftClientMixin {
	@Shadow
	@Nullable
	public class_239 field_1765;

	@Unique
	private class_239 senscalc$preAttackHitResult;

	// Remember the crosshair target as it was before the attack runs.
	@Inject(method = "method_1536", at = @At("HEAD"))
	private void senscalc$captureAttackState(CallbackInfoReturnable<Boolean> cir) {
		this.senscalc$preAttackHitResult = this.field_1765;
	}

	@Inject(method = "method_1536", at = @At("RETURN"))
	private void senscalc$recordAttack(CallbackInfoReturnable<Boolean> cir) {
		SensitivityAnalysisService.getInstance().recordSwordAttack((class_310) (Object) this, this.senscalc$preAttackHitResult);
		// Clearing the field keeps the stored value from being held between calls.
		this.senscalc$preAttackHitResult = null;
	}
}
