-- the refusal reasons the app lists and the review mails quote
INSERT IGNORE INTO sys_reasons_refusal (id, content, en_content) VALUES (200, '证件照片不清晰', 'The ID document photo is not clear');
INSERT IGNORE INTO sys_reasons_refusal (id, content, en_content) VALUES (201, '证件信息与填写信息不一致', 'The ID document does not match the details given');
INSERT IGNORE INTO sys_reasons_refusal (id, content, en_content) VALUES (202, '充值金额与到账金额不符', 'The recharge amount does not match the amount received');
